/*
 * Shows a waterfall of picture items for the key passed in, fetched page by page through a
 * USER_PIC request dispatcher that createView sets up. Each response drops reported pictures, then
 * goes into the adapter and into totalresponse, which gathers every picture loaded since the last
 * first page. Tapping a picture hands totalresponse, the tapped index, the current page and the
 * total page count to the preview activity; ad items are handled by LocalADMgr instead. Later
 * pages also refresh a ShortComicPreviewFragment if it is on top.
 */
package com.zenbedor.ui.waterfall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.ShortComicPreviewFragment;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class ShortComicWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
    RequestDispatcher m_dispatcher;
    XListView m_xListView;
    StaggeredShortComicAdapter m_catAdapter;
    KwDate m_refreshDate;
    View mReturnTop;
    /**
     * Holds every picture loaded since the last first page, plus the latest total page count.
     */
    PicLibResponse totalresponse = new PicLibResponse();
    String strkey;

    public ShortComicWaterfall(String strkey) {
        this.strkey = strkey;
    }

    /**
     * Needs createView to have run and destroy not to have run yet, since m_dispatcher is null
     * otherwise.
     */
    public void refreshList() {
        m_dispatcher.refresh(false);
    }

    public void createView(View view) {
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.USER_PIC,
                strkey, this);
        m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
        m_xListView.setPullLoadEnable(true);
        PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                    int position, long id) {
                PicItem selectItem = (PicItem) parent
                        .getItemAtPosition(position);
                if (selectItem == null)
                    return;
                // An item that the ad manager handles is tracked as a feed action and opens no
                // preview.
                if (LocalADMgr.getInstance().doADClick(selectItem, view)) {
                    {
                        UmengEventTracker.trackFeedAction("shortcomic");
                    }
                    return;
                }
                Intent intent = new Intent(view.getContext(),
                        PicPreviewActivity.class);
                Bundle bundle = new Bundle();
                // The adapter's getRealPos converts the list position into the index passed as
                // "pos" alongside totalresponse.
                int pos = m_catAdapter.getRealPos(position);
                bundle.putSerializable("picarr", totalresponse);
                bundle.putSerializable("pos", pos);
                bundle.putSerializable("source", "shortcomic");

                // Records the key, the current page and the total pages as they stand when the
                // item is tapped.
                RequestorFactory.RequestPara requestpara = new RequestorFactory.RequestPara();
                requestpara.ntype = RequestorFactory.RequestType.USER_PIC;
                requestpara.strPara = strkey;
                requestpara.npage = m_dispatcher.getCurpage();
                requestpara.ntotalpage = totalresponse.iTotalPage;

                bundle.putSerializable("requestpara", requestpara);
                intent.putExtra("pic", bundle);
                if (pos == 1) UmengEventTracker.trackPicPreview(selectItem);
                MainActivity.getInstance().startActivity(intent);
            }
        };
        m_xListView.setOnItemClickListener(itemClickListener);
        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredShortComicAdapter(view.getContext());
        m_xListView.setAdapter(m_catAdapter);
        mReturnTop = view.findViewById(R.id.returntop);

        mReturnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_xListView.smoothScrollToPosition(0);
            }
        });
        m_xListView
                .setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(PLA_AbsListView view,
                            int scrollState) {

                    }

                    @Override
                    public void onScroll(PLA_AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // The return-to-top button appears once more than three items are scrolled
                        // past.
                        if (firstVisibleItem > 3)
                            showReturnTip(true);
                        else
                            showReturnTip(false);
                    }
                });
    }

    boolean bshowreturntop = false;

    public void showReturnTip(boolean bshow) {
        if (bshowreturntop == bshow)
            return;
        if (bshow) {
            mReturnTop.setVisibility(View.VISIBLE);
        } else {
            mReturnTop.setVisibility(View.INVISIBLE);
        }
        bshowreturntop = bshow;

    }

    public void destroy() {
        m_xListView = null;
        m_catAdapter = null;
        if (m_dispatcher != null)
            m_dispatcher.setDelegate(null);
        m_dispatcher = null;
    }

    @Override
    public void onHeaderViewGlobalLayout() {
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean bManual) {
        if (m_dispatcher == null)
            return;

        m_xListView.setRefreshTime(getRefreshTime());
        m_dispatcher.refresh(bManual);

    }

    @Override
    public void onLoadMore() {
        if (m_dispatcher == null || m_dispatcher.isRequesting()) {
            return;
        }

        if (m_catAdapter.getCount() == 0) {
            m_xListView.startRefresh(false);
        } else {
            m_dispatcher.requestNextPage();
        }

    }

    @Override
    public void onGaoNetResponseComplete(String response) {
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        // Both indicators stop first, so an empty response still ends the spinner; unlike the
        // novel list, no message is shown.
        if (m_dispatcher == null || TextUtils.isEmpty(response))
            return;

        PicLibResponse res = RequestUtils.parsePicJson(response);
        if (res.funnyPicList.isEmpty()) {
            return;
        }
        // A total of 0 is raised to 1 so the dispatcher counts at least the page just received.
        if (res.iTotalPage == 0)
            res.iTotalPage = 1;
        m_dispatcher.setTotalPage(res.iTotalPage);

        // Walking backward lets remove(i) drop reported items without shifting indexes still to
        // visit. For [a, b, c] with b reported, i=2 keeps c, i=1 removes b and i=0 keeps a,
        // leaving [a, c]. A list emptied by filtering is still added.
        for (int i = res.funnyPicList.size() - 1; i >= 0; --i) {
            PicItem item = res.funnyPicList.get(i);
            if (ReportMgr.getInst().isPicReport(item)) {
                res.funnyPicList.remove(i);
            }
        }
        // A first page goes to the top and clears totalresponse before the new items are added to
        // it, so both restart together; later pages append to both.
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            m_catAdapter.addItemTop(res.funnyPicList);
            totalresponse.funnyPicList.clear();
        } else {
            m_catAdapter.addItemLast(res.funnyPicList);
        }
        totalresponse.iTotalPage = res.iTotalPage;
        totalresponse.funnyPicList.addAll(res.funnyPicList);

        // 触发数据变化
        if (m_dispatcher.curIsFirstPage() == false) {
            // Only for later pages is the top fragment refreshed, and only when its name shows it
            // is a ShortComicPreviewFragment, which makes the cast below hold.
            if ("ShortComicPreviewFragment".equals(FragmentControl.getInstance().getTopFragmentName())) {
                ShortComicPreviewFragment frag = (ShortComicPreviewFragment) FragmentControl
                        .getInstance().getTopFragment();
                frag.refresh();
            }
        }
        m_catAdapter.notifyDataSetChanged();
        // Pull-to-load stays on only while more pages remain.
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }

    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        }
        // Shown as the refresh time until a first page has loaded.
        return "╮(╯▽╰)╭";
    }
}
