/*
 * Shows feeds from followed users in a paged XListView backed by StaggeredFollowFeedAdapter and
 * the FEED_FOLLOW dispatcher. Nothing is requested in createView; the header's layout starts the
 * first refresh, and pull-up loading asks for further pages. Each reply stops both spinners, hands
 * the parsed entries to the adapter as a new first page or as an appended page, and enables
 * pull-up loading only while the dispatcher reports another page. A tap goes to the ad manager
 * first and opens the feed detail page only for a feed row it did not take.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.FeedResponse;
import com.zenbedor.ui.social.FeedDetailActivity;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

/**
 * The feeds of the users the caller follows, paged with FEED_FOLLOW and drawn by
 * StaggeredFollowFeedAdapter, which mixes in the life-feed ads. A feed row opens the feed's page.
 */
public class FeedFollowWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
    XListView m_xListView;
    StaggeredFollowFeedAdapter m_catAdapter;
    RequestDispatcher m_dispatcher;

    public void createView(View root, final Activity activity) {
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.FEED_FOLLOW, "", this);
        m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
        m_xListView.setPullLoadEnable(true);
        m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // Rows can be ads or other FollowItem kinds, so the item is cast to FollowItem and
                // checked for FeedItem before use.
                FollowItem item = (FollowItem) parent.getItemAtPosition(position);
                // doADClick runs first; the detail page opens only when it returns false and the
                // row is a FeedItem.
                if (item != null && !LocalADMgr.getInstance().doADClick(item, view) && item instanceof FeedItem) {
                    FeedItem feed = (FeedItem) item;
                    Intent intent = new Intent(activity, FeedDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The feed is serialized into a Bundle under "feed", and that Bundle is put in
                    // the intent under "feed" too, so the reader must unwrap both levels.
                    bundle.putSerializable("feed", feed);
                    intent.putExtra("feed", bundle);
                    activity.startActivity(intent);
                }
            }
        });
        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredFollowFeedAdapter(activity);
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
        // createView sends nothing, so this refresh is what requests the first page.
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean bManual) {
        // Unlike the content list, this refresh sets no refresh-time label.
        if (m_dispatcher != null)
            m_dispatcher.refresh(bManual);
    }

    @Override
    public void onLoadMore() {
        // A load still in progress is not repeated.
        if (m_dispatcher == null || m_dispatcher.isRequesting())
            return;
        // With no rows there is no page to follow, so a full refresh is started instead.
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
        // Both spinners stop before the empty check, so a failed reply still ends loading.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (TextUtils.isEmpty(strData)) {
            // An empty reply keeps the current rows and only changes the footer.
            m_xListView.setFootViewNull();
            return;
        }
        FeedResponse response = RequestUtils.parseFeedJson(strData);
        // Math.max turns a total of 0 or less into 1, so there is always at least one page.
        m_dispatcher.setTotalPage(Math.max(response.iTotalPage, 1));
        if (m_dispatcher.curIsFirstPage()) {
            // The full feed list is passed on unfiltered, non-feed entries included, so the
            // adapter sees everything the server sent.
            m_catAdapter.addItemTop(response.feedlist);
        } else {
            m_catAdapter.addItemLast(response.feedlist);
        }
        m_catAdapter.notifyDataSetChanged();
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }
}
