/*
 * Shows one keyed feed list in a paged XListView backed by StaggeredFeedAdapter and the FEED_LIB
 * dispatcher created for that key. The first page is requested when the header is laid out, and
 * pull-up loading asks for the rest. Each reply stops both spinners, keeps only FeedItem entries,
 * replaces the rows on the first page or appends them otherwise, and enables pull-up loading only
 * while another page is reported. A tapped row opens the feed detail page, and destroy detaches
 * the dispatcher so that late replies are ignored.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.FeedResponse;
import com.zenbedor.ui.social.FeedDetailActivity;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * A feed list of one key ("main", "recent", "admin", "novel", "novelhot" or a uid), paged with
 * FEED_LIB and drawn by StaggeredFeedAdapter. A row opens the feed's page.
 */
public class FeedLibWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
    XListView m_xListView;
    StaggeredFeedAdapter m_catAdapter;
    RequestDispatcher m_dispatcher;
    /**
     * Passed unchanged to the dispatcher as the request key; it decides which feeds the list
     * holds.
     */
    String strkey;

    public FeedLibWaterfall(String key) {
        strkey = key;
    }

    public void createView(View root, final Activity activity) {
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.FEED_LIB, strkey, this);
        m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
        m_xListView.setPullLoadEnable(true);
        m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the rows this class hands to the adapter all being FeedItems,
                // which the filtering in onGaoNetResponseComplete ensures.
                FeedItem feed = (FeedItem) parent.getItemAtPosition(position);
                if (feed != null) {
                    Intent intent = new Intent(activity, FeedDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("feed", feed);
                    // The serialized feed sits in a Bundle under "feed", and the Bundle in turn
                    // sits under the "feed" extra.
                    intent.putExtra("feed", bundle);
                    activity.startActivity(intent);
                }
            }
        });
        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredFeedAdapter(activity);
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
        // createView sends no request, so this refresh is what loads the first page.
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean bManual) {
        if (m_dispatcher != null)
            m_dispatcher.refresh(bManual);
    }

    @Override
    public void onLoadMore() {
        // An ongoing request blocks another one, so pages are not fetched twice.
        if (m_dispatcher == null || m_dispatcher.isRequesting())
            return;
        // With no rows yet there is nothing to page after, so a full refresh is started instead.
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
        // Spinners stop before the empty check, so a failed reply still ends the loading state.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (TextUtils.isEmpty(strData)) {
            // An empty reply keeps the rows and changes only the footer.
            m_xListView.setFootViewNull();
            return;
        }
        FeedResponse response = RequestUtils.parseFeedJson(strData);
        ArrayList<FeedItem> feeds = new ArrayList<FeedItem>();
        // Entries that are not FeedItem are dropped, so StaggeredFeedAdapter and the click handler
        // see only feeds.
        for (FollowItem item : response.feedlist) {
            if (item instanceof FeedItem)
                feeds.add((FeedItem) item);
        }
        // A total of 0 becomes 1, and it is set before curIsFirstPage and hasMorePage read it.
        m_dispatcher.setTotalPage(Math.max(response.iTotalPage, 1));
        if (m_dispatcher.curIsFirstPage()) {
            m_catAdapter.addItemTop(feeds);
        } else {
            m_catAdapter.addItemLast(feeds);
        }
        m_catAdapter.notifyDataSetChanged();
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }
}
