/*
 * Shows the user's comments in three tabs (daily posts, pictures and videos), each one a
 * CommentListFragment. The outer fragment supplies its header and the tab list to
 * IndicatorFragment. Each list page loads its kind of comment page by page through a
 * RequestDispatcher, and adds the comments to a StaggeredCommentAdapter as responses come back
 * through onGaoNetResponseComplete.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.waterfall.StaggeredCommentAdapter;

import java.util.List;

import me.maxwin.view.XListView;

/**
 * 我的评论：日常、腐图、视频三页
 */
public class CommentIndicatorFragment extends IndicatorFragment {

	@Override
	public View creatview(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.commentindicator_fragment, container, false);
		((TextView) v.findViewById(R.id.headtitle)).setText("我的评论");
		v.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back closes the top fragment through FragmentControl rather than finishing an
				// activity.
				FragmentControl.getInstance().closeFragment();
			}
		});
		return v;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// All three tabs use the same list class and differ only in id, title and the string "0",
		// "1" or "2".
		tabs.add(new TabInfo(0, "日常", "0", CommentListFragment.class));
		tabs.add(new TabInfo(1, "腐图", "1", CommentListFragment.class));
		tabs.add(new TabInfo(2, "视频", "2", CommentListFragment.class));
		return 0;
	}

	/**
	 * 一种评论的列表，key是评论的种类
	 */
	public static class CommentListFragment extends Fragment implements XListView.IXListViewListener, GaoINet.Delegate {
		/**
		 * The kind of comment, as a decimal string. It is parsed with Integer.parseInt for the
		 * adapter and passed unchanged to the request, so it must be set before onCreateView and
		 * must stay numeric. Without setKey the page lists kind 0.
		 */
		String key = "0";
		XListView m_xListView;
		StaggeredCommentAdapter m_adapter;
		RequestDispatcher m_dispatcher;

		public void setKey(String k) {
			key = k;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.userfutu_fragment, container, false);
			m_xListView = (XListView) v.findViewById(R.id.waterfall_list);
			// Only load-more is enabled. Pull-to-refresh is off, which is why onRefresh is empty.
			m_xListView.setPullRefreshEnable(false);
			m_xListView.setPullLoadEnable(true);
			m_xListView.setXListViewListener(this);
			m_adapter = new StaggeredCommentAdapter(getActivity(), Integer.parseInt(key));
			m_xListView.setAdapter(m_adapter);
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MY_COMMENT, key, this);
			// The first page is requested as soon as the view is built, and its response arrives
			// through onGaoNetResponseComplete.
			m_dispatcher.refresh(false);
			return v;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Clears the delegate so that the dispatcher stops pointing at this fragment once it
			// is destroyed.
			m_dispatcher.setDelegate(null);
		}

		@Override
		public void onRefresh(boolean bautorefresh) {
		}

		@Override
		public void onLoadMore() {
			// Ignores reaching the end of the list while a page is loading or after the last page,
			// so no page is requested twice at once.
			if (!m_dispatcher.isRequesting() && m_dispatcher.hasMorePage()) {
				m_dispatcher.requestNextPage();
			}
		}

		@Override
		public void onHeaderViewGlobalLayout() {
		}

		@Override
		public void onGaoNetResponseComplete(String strData) {
			// The footer's loading state ends on every response, failed ones included.
			m_xListView.stopLoadMore();
			if (TextUtils.isEmpty(strData)) {
				BaseToast.show("获取评论失败，请稍后再试");
				return;
			}
			CommentResponse rep = RequestUtils.parseCommentJson(strData);
			// Each response sets the total page count, which is what hasMorePage checks next.
			m_dispatcher.setTotalPage(rep.iTotalPage);
			// The first page is added at the top of the adapter, and later pages at the end.
			if (m_dispatcher.curIsFirstPage()) {
				m_adapter.addItemTop(rep.commentList);
			} else {
				m_adapter.addItemLast(rep.commentList);
			}
			m_adapter.notifyDataSetChanged();
			// Once the last page has arrived, load-more is turned off.
			m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
		}
	}
}
