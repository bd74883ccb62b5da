/*
 * Drives a one-column, load-more list of message reminders for the current user. createView must
 * run first: it builds the adapter and a request dispatcher whose replies come back through
 * onGaoNetResponseComplete. The list calls onRefresh and onLoadMore. A first-page reply is placed
 * at the top and reports the newest message id to SocialMgr, while later pages are appended.
 * destroy detaches the dispatcher so a late reply reaches nothing.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class MessageWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	XListView m_xListView;
	StaggeredMessageAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;
	View mReturnTop;

	boolean bshowreturntop = false;
	String strkey;

	public void createView(View parentView) {
		int curuid = ModMgr.getUserMgr().getUserID();
		// The dispatcher is keyed by the current user id as a string, so the reminders belong to
		// whoever is logged in when the view is built.
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.MESSAGE_REMIND, curuid + "", this);
		m_xListView = (XListView) parentView
				.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
			}

		};
		m_xListView.setColumnCount(1);
		m_xListView.setOnItemClickListener(listener);

		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredMessageAdapter(parentView.getContext());
		m_xListView.setAdapter(m_catAdapter);

	}

	/**
	 * Skips the visibility call when the tip view is absent or already in the requested state;
	 * bshowreturntop remembers the last state applied.
	 */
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
		// SocialMgr decides the argument: refresh gets false when needLoadNewMessage is true, and
		// true otherwise.
		if ( SocialMgr.getInstance().needLoadNewMessage()){
			m_dispatcher.refresh(false);
		}else {
			m_dispatcher.refresh(true);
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
		// With nothing loaded there is no next page to ask for, so loading more falls back to a
		// full refresh.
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
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(strjson)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		MessageResponse result = RequestUtils.parseMessageJson(strjson);
		if (result.msglist.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		// drop messages the user has already deleted
		for (int i = result.msglist.size()-1; i >=0 ; i--) {
			// Walking backward keeps the unvisited indexes valid: with three messages, removing
			// index 2 still leaves 1 and 0 to visit.
			MessageInfo info = result.msglist.get(i);
			if (SocialMgr.getInstance().isMsgdel(info.msgid)){
				result.msglist.remove(i);
			}
		}


		m_dispatcher.setTotalPage(result.iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(result.msglist);
			int msgid = 0;
			// The emptiness check ran before deleted messages were filtered out, so the list can
			// be empty here, and msgid then stays 0.
			if(result.msglist.size()>0){
				msgid = result.msglist.get(0).msgid;
			}
			SocialMgr.getInstance().loadedNewMessage(msgid);
		} else {
			m_catAdapter.addItemLast(result.msglist);
		}
		m_catAdapter.notifyDataSetChanged();
		m_xListView.setPullLoadEnable(!result.bover);
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	/**
	 * Shows the last first-page load time as month-day hour:minute, or a fixed placeholder string
	 * before any such load.
	 */
	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		} else {
			return "╮(╯▽╰)╭";
		}
	}

}
