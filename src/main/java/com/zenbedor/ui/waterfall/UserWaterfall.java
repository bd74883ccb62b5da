/*
 * Lists users linked to one user: FOLLOW_USER when type is 1 and FANS_USER otherwise, keyed by
 * that user's id. createView wires up the list and adapter and requests the first page at once.
 * Pull-to-refresh is disabled, so later pages come only from load-more. Each reply is parsed into
 * users that replace or extend the adapter items, and a tap opens that user's page through
 * SocialMgr. destroy clears the dispatcher delegate so later replies are not delivered here.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.user.UserListAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class UserWaterfall implements me.maxwin.view.XListView.IXListViewListener, GaoINet.Delegate {
    XListView m_xListView;
    UserListAdapter m_catAdapter;
    RequestDispatcher m_dispatcher;
    KwDate m_refreshDate;
    UserItem userItem;
    Context context;
    /**
     * 1 selects the following list; any other value selects the fan list.
     */
    int type;

    public UserWaterfall(int nType, UserItem u, Context c) {
        type = nType;
        userItem = u;
        context = c;
    }

    public void createView(View root) {
        if(type == 1)
        {
            m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.FOLLOW_USER, "" + userItem.id, this);
        }
        else
        {
            m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.FANS_USER, "" + userItem.id, this);
        }

        m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
        m_xListView.setPullRefreshEnable(false);
        m_xListView.setPullLoadEnable(true);
        PLA_AdapterView.OnItemClickListener itemListener = new PLA_AdapterView.OnItemClickListener() {
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                UserItem userItem = (UserItem) parent.getItemAtPosition(position);
                if (userItem != null) {
                    SocialMgr.getInstance().showUserActivity(userItem);
                }
            }
        };
        emptytip = root.findViewById(R.id.emptytip);
        m_xListView.setOnItemClickListener(itemListener);
        m_xListView.setXListViewListener(this);//设置监听类，用于重载上拉、下拉的事件
        m_catAdapter = new UserListAdapter(root.getContext());
        m_xListView.setAdapter(m_catAdapter);
        // The first page is requested here directly, since pull-to-refresh is disabled above.
        m_dispatcher.refresh(false);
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

    public void onRefresh(boolean bautorefresh) {

    }

    /**
     * A request already in flight blocks another one; with no users loaded, a refresh is started
     * instead of a next-page request.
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
     * Made visible when a reply contains no users.
     */
    View emptytip;

    @Override
    public void onGaoNetResponseComplete(String strData) {
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        // A missing dispatcher or an empty reply only shows a failure toast; users already shown
        // stay in place.
        if (m_dispatcher == null || TextUtils.isEmpty(strData)) {
            BaseToast.show("搜索失败，请稍后再试");
            return;
        }
        UserResponse response = RequestUtils.parseUserJson(strData);
        // An empty list on any page shows the empty tip and returns before the total page count is
        // updated.
        if (response.arrList.isEmpty()) {
            emptytip.setVisibility(View.VISIBLE);
            return;
        }
        m_dispatcher.setTotalPage(response.iTotalPage);
        // A first page replaces the adapter content and later pages are appended; load-more then
        // stays enabled only while the dispatcher reports more pages.
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            m_catAdapter.addItemTop(response.arrList);
        } else {
            m_catAdapter.addItemLast(response.arrList);
        }
        m_catAdapter.notifyDataSetChanged();
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }

    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null)
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        return "╮(╯▽╰)╭";
    }

}
