/*
 * Shows a picture feed for the key given to the constructor, in a staggered list with
 * pull-to-refresh and load-more. createView builds a USER_PIC dispatcher, which reports back
 * through onGaoNetResponseComplete. That method drops reported pictures, replaces or extends the
 * adapter items and mirrors them into totalresponse. A tap passes that accumulated list to
 * PicPreviewActivity, and a report observer removes pictures reported later. createView must run
 * before refreshList, onRefresh or onLoadMore; destroy clears the dispatcher delegate and detaches
 * the report observer.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ReportObserver;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class UserPicWaterfall implements me.maxwin.view.XListView.IXListViewListener, GaoINet.Delegate {
    /**
     * Asks for a non-automatic refresh; m_dispatcher is only set in createView, so calling this
     * earlier throws a NullPointerException.
     */
    public void refreshList() {
        m_dispatcher.refresh(false);
    }

    XListView m_xListView;
    StaggeredUserPicAdapter m_catAdapter;
    RequestDispatcher m_dispatcher;
    KwDate m_refreshDate;
    /**
     * Last visible position captured when a touch scroll begins, compared with the position once
     * scrolling goes idle.
     */
    protected int lvIndext;
    String strSource;
    /**
     * Every picture currently shown, in adapter order, accumulated across pages after reported
     * pictures are removed; it is handed whole to the preview screen.
     */
    PicLibResponse totalresponse = new PicLibResponse();
    /**
     * Set to 1 when the last scroll ended further down the list than it started, else 0; only
     * updated while bzone is true.
     */
    protected int status = 0;
    protected boolean bzone = false;
    String strkey;
    Activity mActivity;

    public UserPicWaterfall(String str) {
        strkey=str;
    }

    public void createView(View root, final String source, Activity activity) {
        strSource = source;
        mActivity = activity;
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.USER_PIC, strkey, this);
        m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
        m_xListView.setPullLoadEnable(true);
        PLA_AdapterView.OnItemClickListener itemListener = new PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                PicItem picitem = (PicItem) parent.getItemAtPosition(position);
                if (picitem != null) {
                    // When doADClick returns true, the tap was taken as an ad click, so no preview
                    // opens and only the feed action is tracked.
                    if(LocalADMgr.getInstance().doADClick(picitem,view)==false) {
                        Intent intent = new Intent(view.getContext(), PicPreviewActivity.class);
                        Bundle bundle = new Bundle();
                        // Converts the clicked list position into the item's position in
                        // totalresponse through the adapter.
                        int finalpos = m_catAdapter.getRealPos(position);
                        PicLibResponse response = totalresponse;
                        // Lists over 200 items are cut to a tail starting just before finalpos,
                        // and only that tail is serialized. With 300 items and finalpos 250,
                        // indices 249 to 299 are copied (51 items) and the position sent becomes
                        // 1, the first copied entry.
                        if(totalresponse.funnyPicList.size() >200){
                             response = new PicLibResponse();
                            int size = totalresponse.funnyPicList.size();
                            response.iTotalNum = totalresponse.iTotalNum;
                            response.iTotalPage = totalresponse.iTotalPage;
                            for (finalpos--; finalpos < size; finalpos++) {
                                response.funnyPicList.add(totalresponse.funnyPicList.get(finalpos));
                            }
                            finalpos = 1;
                        }
                        bundle.putSerializable("picarr", response);
                        bundle.putSerializable("pos", finalpos);
                        bundle.putSerializable("source", source);
                        RequestorFactory.RequestPara requestpara = new RequestorFactory.RequestPara();
                        requestpara.ntype = RequestorFactory.RequestType.USER_PIC;
                        requestpara.strPara =strkey;
                        // Along with the pictures, the preview receives the same USER_PIC type and
                        // key plus the current and total page numbers.
                        requestpara.npage = m_dispatcher.getCurpage();
                        requestpara.ntotalpage = totalresponse.iTotalPage;
                        bundle.putSerializable("requestpara", requestpara);
                        intent.putExtra("pic", bundle);
                        // Preview tracking fires only when the position sent is 1, which covers
                        // every trimmed list.
                        if (finalpos == 1)
                            UmengEventTracker.trackPicPreview(picitem);
                        mActivity.startActivity(intent);
                    }else{
                        UmengEventTracker.trackFeedAction("userpic");
                    }
                }
            }
        };
        m_xListView.setOnItemClickListener(itemListener);
        m_xListView.setXListViewListener(this);//设置监听类，用于重载上拉、下拉的事件
        m_catAdapter = new StaggeredUserPicAdapter(mActivity);
        m_xListView.setAdapter(m_catAdapter);

        mReturnTop = root.findViewById(R.id.returntop);
        if (mReturnTop != null) {
            mReturnTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_xListView.smoothScrollToPosition(0);
                }
            });
        }

        m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // Scroll direction is tracked only while zone mode is on; see setzone.
                if (bzone == false)
                    return;
                switch (scrollState) {
                    case 0: { // idle
                        int currIndext = view.getLastVisiblePosition();
                        if (currIndext > lvIndext) {
                            status = 1;
                        } else {
                            status = 0;
                        }
                        break;
                    }
                    case 1: { // touch scroll
                        lvIndext = view.getLastVisiblePosition();
                        break;
                    }
                }

            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The return-to-top button shows once the first visible item is past index 3.
                // showReturnTip ignores repeats of the same value, so the fade plays only on the
                // switch to visible.
                if (firstVisibleItem > 3) {
                    showReturnTip(true);
                } else {
                    showReturnTip(false);
                }
            }
        });
        // Registers for picture reports; destroy detaches this same observer.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_REPORT, reportObserver);
    }

    public void executeScrollTop() {
        m_xListView.smoothScrollToPosition(0);
    }

    /**
     * Stores the zone flag and forwards it to the adapter only if createView has already created
     * one.
     */
    public void setzone(boolean bflag) {
        bzone = bflag;
        if (m_catAdapter != null) {
            m_catAdapter.setzone(bzone);
        }
    }

    View mReturnTop;
    boolean bshowreturntop = false;

    /**
     * bshowreturntop holds the last applied state; hiding uses INVISIBLE, so the button keeps its
     * layout space.
     */
    public void showReturnTip(boolean bshow) {
        if (mReturnTop == null) {
            return;
        }
        if (bshowreturntop == bshow)
            return;
        if (bshow) {
            mReturnTop.setVisibility(View.VISIBLE);
            fadeIn(mReturnTop);
        } else {
            mReturnTop.setVisibility(View.INVISIBLE);
        }
        bshowreturntop = bshow;
    }

    /**
     * Fades the view from transparent to opaque over 1000 ms; the duration is set on the set,
     * which applies it to the alpha animation inside it.
     */
    void fadeIn(View animview) {
        animview.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        animationSet.setDuration(1000);
        animationSet.addAnimation(alphaAnim);
        animview.startAnimation(animationSet);
    }

    /**
     * Clearing the delegate keeps the dispatcher from calling back into this object after
     * teardown.
     */
    public void destroy() {
        m_xListView = null;
        m_catAdapter = null;
        if (m_dispatcher != null)
            m_dispatcher.setDelegate(null);
        m_dispatcher = null;
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_REPORT, reportObserver);
    }

    @Override
    public void onHeaderViewGlobalLayout() {
        m_xListView.startRefresh(true);
    }

    public void onRefresh(boolean bautorefresh) {
        if (m_dispatcher == null)
            return;
        m_xListView.setRefreshTime(getRefreshTime());
        m_dispatcher.refresh(bautorefresh);
    }

    /**
     * A request already in flight blocks another one; with nothing loaded yet, a full refresh
     * starts instead of a next-page request.
     */
    public void onLoadMore() {
        if (m_dispatcher == null || m_dispatcher.isRequesting())
            return;
        if (m_catAdapter.getCount() == 0) {
            m_xListView.startRefresh(false);
        } else {
            m_dispatcher.requestNextPage();
        }
    }

    /**
     * Removes a newly reported picture from totalresponse and reloads the whole remaining list
     * into the adapter. The break right after the removal matters, because continuing a for-each
     * over a list just modified would typically throw ConcurrentModificationException.
     */
    ReportObserver reportObserver = new ReportObserver() {
        @Override
        public void IReportObserver_PicReport(PicItem picitem) {
            for (PicItem item : totalresponse.funnyPicList) {
                if (item.id == picitem.id) {
                    totalresponse.funnyPicList.remove(item);
                    m_catAdapter.addItemTop(totalresponse.funnyPicList);
                    m_catAdapter.refresh();
                    break;
                }
            }
        }
    };

    @Override
    public void onGaoNetResponseComplete(String strData) {
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        // A missing dispatcher or an empty reply stops the loading indicators and removes the
        // footer, leaving current items untouched.
        if (m_dispatcher == null || TextUtils.isEmpty(strData)) {
            m_xListView.setFootViewNull();
            return;
        }
        PicLibResponse response = RequestUtils.parsePicJson(strData);

        // An empty first page means there are no pictures at all, so both the adapter and
        // totalresponse are emptied.
        if (response.funnyPicList.isEmpty() && m_dispatcher.curIsFirstPage()) {
            m_catAdapter.clearAll();
            totalresponse.funnyPicList.clear();
            m_catAdapter.notifyDataSetChanged();
            m_xListView.setFootViewNull();
            return;
        }
        // A total of 0 is raised to 1, so the dispatcher always sees at least one page.
        if (response.iTotalPage == 0) {
            response.iTotalPage = 1;
        }
        m_dispatcher.setTotalPage(response.iTotalPage);
        // drop pictures the user has already reported
        for (int i = response.funnyPicList.size() - 1; i >= 0; i--) {
            // The loop runs from the end, so removing index i never shifts an item that has not
            // been checked yet.
            PicItem item = response.funnyPicList.get(i);
            if (ReportMgr.getInst().isPicReport(item)) {
                response.funnyPicList.remove(i);
            }
        }

        // A first page replaces the adapter content and restarts totalresponse; later pages are
        // appended to both.
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            m_catAdapter.addItemTop(response.funnyPicList);
            totalresponse.funnyPicList.clear();

            // For the "admin" key with admin type 1 or 2, the id of the first picture is recorded
            // when that picture has type 1.
            if("admin".equals(strkey) && (ModMgr.getUserMgr().getAdminType() == 2
                    ||ModMgr.getUserMgr().getAdminType() == 1) && response.funnyPicList.size() >0 && response.funnyPicList.get(0).type==1){
                AdminMgr.getInstance().setCheckRecentPicID(response.funnyPicList.get(0).id);
            }
        } else {
            m_catAdapter.addItemLast(response.funnyPicList);
        }
        totalresponse.iTotalPage = response.iTotalPage;
        totalresponse.funnyPicList.addAll(response.funnyPicList);
        m_catAdapter.notifyDataSetChanged();
        // Load-more stays enabled only while the dispatcher reports further pages.
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }

    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    /**
     * Refresh times look like "03-07 14:05"; until a first page has loaded, a fixed placeholder
     * string is returned.
     */
    private String getRefreshTime() {
        if (m_refreshDate != null)
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        return "╮(╯▽╰)╭";
    }

}
