/*
 * Shows a staggered list of music items for a key, plays the tapped item within the loaded list,
 * and offers a scroll-to-top button. createView wires the list, the adapter and a dispatcher keyed
 * by strkey, and setKey swaps in a new dispatcher to reload for another key. Replies arrive in
 * onGaoNetResponseComplete. The first page replaces the adapter's top and totalresponse, and later
 * pages append to both. destroy drops the views and detaches the dispatcher from this delegate.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MusicLibWaterfall implements XListView.IXListViewListener,
        GaoINet.Delegate {
    XListView m_xListView;
    StaggeredMusicAdapter m_catAdapter;
    RequestDispatcher m_dispatcher;
    KwDate m_refreshDate;
    View mReturnTop;
    String strSource;
    Activity mActivity;
    TextView tipview;
    boolean bshowreturntop = false;
    String strkey;

    public MusicLibWaterfall(String key) {
        strkey = key;
    }

    public void createView(View parentView, String source, Activity a) {
        mActivity = a;
        strSource = source;
        m_dispatcher = RequestorFactory.createRequest(
                RequestorFactory.RequestType.MUSIC_LIB, strkey, this);
        m_xListView = (XListView) parentView.findViewById(R.id.waterfall_list);
        // One-shot: the listener removes itself on the first layout pass, when the list has a
        // measured width to give the adapter. m_catAdapter is assigned later in createView but
        // exists by the time layout runs.
        m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @TargetApi(16)
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16, so older devices
                        // use the older removeGlobalOnLayoutListener name.
                        if (Utils.hasJellyBean()) {
                            m_xListView
                                    .getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            m_xListView
                                    .getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        int parentwidth = m_xListView.getMeasuredWidth();
                        m_catAdapter.setParentWidth(parentwidth);
                    }
                });
        tipview = (TextView) parentView
                .findViewById(R.id.returntoptip);
        m_xListView.setPullLoadEnable(true);

        PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
                MusicItem item = (MusicItem) m_xListView
                        .getItemAtPosition(position);
                if (item == null) {

                } else {
                    // When doADClick returns true, the tap was handled as an ad and no playback
                    // starts.
                    if (LocalADMgr.getInstance().doADClick(item, view)) {
                        return;
                    }
                    ArrayList<MusicItem> musiclist = m_catAdapter
                            .getMusicArr();
                    // getRealPos maps the list position to an index into the adapter's music
                    // array. That array is what playList receives, along with strkey as the play
                    // source.
                    int changepos = m_catAdapter.getRealPos(position);
                    MusicControl.getInstance().playList(musiclist, changepos,
                            strkey);
                    Intent intent = new Intent(view.getContext(),
                            MusicPlayActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        };
        m_xListView.setOnItemClickListener(listener);

        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredMusicAdapter(parentView.getContext());
        m_xListView.setAdapter(m_catAdapter);
        mReturnTop = parentView.findViewById(R.id.returntop);
        if (mReturnTop != null) {

            mReturnTop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Writes -1 to the returntoptip config entry, then scrolls to the top.
                    ConfMgr.setIntValue("appconfig", "returntoptip", -1, false);
                    m_xListView.smoothScrollToPosition(0);
                }
            });
        }
        m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(
                    PLA_AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The button appears once the first visible index passes 3: at 4 it shows, and at
                // 3 it hides. Repeated scroll callbacks with the same result are no-ops inside
                // showReturnTip.
                if (firstVisibleItem > 3) {
                    showReturnTip(true);
                } else {
                    showReturnTip(false);
                }
            }
        });
    }

    public void showReturnTip(boolean bshow) {
        if (mReturnTop == null) {
            return;
        }
        if (bshowreturntop == bshow) {
            return;
        }
        if (bshow) {
            mReturnTop.setVisibility(View.VISIBLE);
        } else {
            mReturnTop.setVisibility(View.INVISIBLE);
        }
        bshowreturntop = bshow;
    }

    protected int lvIndext;
    protected int status = 0;
    /**
     * Holds the first page's reply. Later pages add their items to its musicList, so it grows
     * alongside the adapter.
     */
    MusicResponse totalresponse = new MusicResponse();

    /**
     * Needs createView to have run, since it clears m_catAdapter. Passing the current key does
     * nothing, and TextUtils.equals counts two nulls as equal. A new key empties the list and
     * starts a fresh request.
     */
    public void setKey(String key) {
        if (TextUtils.equals(key, strkey)) {
            return;
        }
        strkey = key;
        m_catAdapter.clearAll();
        m_catAdapter.notifyDataSetChanged();
        // The old key's dispatcher may still have a page in flight: it answers no one now.
        if (m_dispatcher != null) {
            m_dispatcher.setDelegate(null);
        }
        m_dispatcher = RequestorFactory.createRequest(
                RequestorFactory.RequestType.MUSIC_LIB, strkey, this);
        m_dispatcher.refresh(true);
    }

    public void destroy() {
        m_xListView = null;
        m_catAdapter = null;
        if (m_dispatcher != null) {
            m_dispatcher.setDelegate(null);
        }
        m_dispatcher = null;
    }

    @Override
    public void onHeaderViewGlobalLayout() {
        m_xListView.startRefresh(true);

    }

    @Override
    public void onRefresh(boolean isHeader) {
        if (m_dispatcher == null) {
            return;
        }
        m_xListView.setRefreshTime(getRefreshTime());
        // refreshRand is used unless AppInfo.isForbIP() is true, in which case the plain refresh
        // is issued.
        if (!AppInfo.isForbIP()) {
            m_dispatcher.refreshRand(false);
        } else {
            m_dispatcher.refresh(false);
        }

    }

    @Override
    public void onLoadMore() {
        if (m_dispatcher == null) {
            return;
        }
        if (m_dispatcher.isRequesting()) {
            return;
        }
        // With nothing loaded, loading more falls back to a full refresh.
        if (m_catAdapter.getCount() == 0) {
            m_xListView.startRefresh(false);
        } else {
            m_dispatcher.requestNextPage();
        }
    }

    public void executeScrollTop() {
        m_xListView.smoothScrollToPosition(0);
    }

    @Override
    public void onGaoNetResponseComplete(String strjson) {
        // Both loading indicators are stopped before any branch below returns.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher == null || TextUtils.isEmpty(strjson)) {
            m_xListView.setFootViewNull();
            BaseToast.show("搜索失败，请稍后再试");
            return;
        }
        MusicResponse result = RequestUtils.parseMusicJson(strjson);
        if (result.musicList.isEmpty()) {
            m_xListView.setFootViewNull();
            return;
        }

        m_dispatcher.setTotalPage(result.iTotalPage);
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            // Selection moves to position 1 before the first page's items go in at the top.
            m_xListView.setSelection(1);
            m_catAdapter.addItemTop(result.musicList);
            // Only the first page hands musiclistarr to the adapter; later pages pass just
            // musicList.
            m_catAdapter.addMusiclist(result.musiclistarr);
            // totalresponse becomes this reply object itself, so later addAll calls extend this
            // reply's musicList.
            totalresponse = result;
        } else {
            m_catAdapter.addItemLast(result.musicList);
            totalresponse.musicList.addAll(result.musicList);
        }
        m_catAdapter.notifyDataSetChanged();
        // hasMorePage is asked after setTotalPage, so it sees this reply's page count.
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }

    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        } else {
            return "╮(╯▽╰)╭";
        }
    }

}
