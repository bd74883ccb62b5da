/*
 * Shows a one-column paged list of comics for one key, backed by SearchListAdapter and a COMIC_LIB
 * dispatcher. The first page is requested when the header is laid out, and pull-up loading fetches
 * later pages. Each non-empty reply sets the page total, replaces or appends rows, and enables
 * pull-up loading only while another page is reported. A tap is offered to the ad manager first
 * and otherwise opens the comic's page with "home" passed along.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.search.SearchListAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

/**
 * List of comics paged with the COMIC_LIB request for strkey ("comichotv" hot, "" newest,
 * "tag_x"). A tap opens the comic page.
 */
public class HomePageWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
    RequestDispatcher m_dispatcher;
    XListView m_xListView;
    SearchListAdapter m_adapter;
    /**
     * Passed to the dispatcher unchanged as the request key.
     */
    String strkey;

    public HomePageWaterfall(String strkey) {
        this.strkey = strkey;
    }

    public void createView(View view) {
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_LIB, strkey, this);
        m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
        // One column, so the list shows full-width rows.
        m_xListView.setColumnCount(1);
        m_xListView.setPullLoadEnable(true);
        m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                ComicInfoBase item = (ComicInfoBase) parent.getItemAtPosition(position);
                // The comic page opens only when the row is not null and doADClick returns false.
                if (item != null && !LocalADMgr.getInstance().doADClick(item, view))
                    FragmentControl.getInstance().showMainFrag(ComicInfoFragment.newInstance(item, "home"), "ComicInfoFragment");
            }
        });
        m_xListView.setXListViewListener(this);
        m_adapter = new SearchListAdapter(view.getContext());
        m_xListView.setAdapter(m_adapter);
    }

    public void destroy() {
        m_xListView = null;
        m_adapter = null;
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
        if (m_dispatcher == null)
            return;
        m_dispatcher.refresh(bManual);
    }

    @Override
    public void onLoadMore() {
        // A request in progress is not repeated, so pages are not fetched twice.
        if (m_dispatcher == null || m_dispatcher.isRequesting())
            return;
        // With no rows there is nothing to page after, so a full refresh is started instead.
        if (m_adapter.getCount() == 0) {
            m_xListView.startRefresh(false);
        } else {
            m_dispatcher.requestNextPage();
        }
    }

    @Override
    public void onGaoNetResponseComplete(String response) {
        if (m_dispatcher == null)
            return;
        // Spinners stop before any check, so a failed or empty reply still ends the loading state.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (TextUtils.isEmpty(response))
            return;
        ComicLibResponse res = RequestUtils.parseComicJson(response);
        // A reply with no comics returns before the page total is set, leaving the rows, the
        // paging state and pull-up loading as they were.
        if (res.comicList.isEmpty())
            return;
        // A reported total of 0 becomes 1; for example, a one-page reply with total 0 still counts
        // as one page.
        m_dispatcher.setTotalPage(res.iTotalPage == 0 ? 1 : res.iTotalPage);
        if (m_dispatcher.curIsFirstPage()) {
            m_adapter.addItemTop(res.comicList);
        } else {
            m_adapter.addItemLast(res.comicList);
        }
        m_adapter.notifyDataSetChanged();
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }
}
