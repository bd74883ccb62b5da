/*
 * Shows content from followed users in a paged XListView. createView sets up the list and the
 * FOLLOW_CONTENT dispatcher but sends nothing; loading starts once the header is laid out, and
 * later pages come from pull-up loading. Each reply stops both spinners, keeps only FeedItem
 * entries, replaces the rows on the first page or appends them otherwise, and enables pull-up
 * loading only while the dispatcher reports another page. After destroy the dispatcher is null and
 * the callbacks that check it do nothing.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.FeedResponse;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * The 关注 list: what the users followed by the current user posted, paged with FOLLOW_CONTENT
 * and drawn by StaggeredFollowFeedAdapter (its feed rows).
 */
public class ContentFollowWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
    XListView m_xListView;
    StaggeredFollowFeedAdapter m_catAdapter;
    RequestDispatcher m_dispatcher;
    /**
     * Time of the last first-page reply; it stays null until one arrives.
     */
    KwDate m_refreshDate;

    public void createView(View root) {
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.FOLLOW_CONTENT, "", this);
        m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
        m_xListView.setPullLoadEnable(true);
        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredFollowFeedAdapter((Activity) root.getContext());
        m_xListView.setAdapter(m_catAdapter);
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
        // createView sends no request, so starting the list's refresh here is how the first page
        // gets requested.
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean bManual) {
        if (m_dispatcher == null)
            return;
        // The label shows the last first-page load time as month-day hour:minute, or the fixed
        // face string before any first page has loaded.
        m_xListView.setRefreshTime(m_refreshDate != null ? m_refreshDate.toFormatString("MM-dd HH:mm") : "╮(╯▽╰)╭");
        m_dispatcher.refresh(bManual);
    }

    @Override
    public void onLoadMore() {
        // A load that is still running is not doubled.
        if (m_dispatcher == null || m_dispatcher.isRequesting())
            return;
        // With no rows there is no page to continue from, so a full refresh is started instead of
        // a next-page request.
        if (m_catAdapter.getCount() == 0) {
            m_xListView.startRefresh(false);
        } else {
            m_dispatcher.requestNextPage();
        }
    }

    @Override
    public void onGaoNetResponseComplete(String strData) {
        if (m_dispatcher == null)
            return;
        // Both spinners stop before the empty check, so a failed reply still ends the loading
        // state.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (TextUtils.isEmpty(strData)) {
            // An empty reply keeps the rows and changes only the footer.
            m_xListView.setFootViewNull();
            return;
        }
        FeedResponse response = RequestUtils.parseFeedJson(strData);
        // StaggeredFollowFeedAdapter draws feed rows (and ads) only.
        ArrayList<FollowItem> feeds = new ArrayList<FollowItem>();
        for (FollowItem item : response.feedlist) {
            if (item instanceof FeedItem)
                feeds.add(item);
        }
        // A reported total of 0 becomes 1, so a reply without a page count still counts as one
        // page.
        if (response.iTotalPage == 0)
            response.iTotalPage = 1;
        // The total is set before curIsFirstPage and hasMorePage are read below, since both depend
        // on it.
        m_dispatcher.setTotalPage(response.iTotalPage);
        if (m_dispatcher.curIsFirstPage()) {
            // Only a first-page reply moves the refresh time forward.
            m_refreshDate = new KwDate();
            m_catAdapter.addItemTop(feeds);
        } else {
            m_catAdapter.addItemLast(feeds);
        }
        m_catAdapter.notifyDataSetChanged();
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }
}
