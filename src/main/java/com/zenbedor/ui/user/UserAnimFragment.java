/*
 * Shows one user's videos (or, with an empty key, the list that AnimFragment embeds) as a
 * waterfall list that loads page by page. onCreateView builds an ANIM_LIB RequestDispatcher from
 * key, so setKey must be called before the view is created. Pull-to-refresh and pull-to-load go to
 * the dispatcher. Each response comes back to onGaoNetResponseComplete, which fills both the
 * adapter and the local videos list. A tap opens PlayAnimActivity with the videos from the tapped
 * one to the end, plus the paging state so the player can keep loading further pages.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.StaggeredAnimAdapter;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 用户主页的“视频”页：key是用户id，点开从这个视频往后播放
 */
public class UserAnimFragment extends Fragment implements XListView.IXListViewListener, GaoINet.Delegate {
	String key;
	XListView m_xListView;
	StaggeredAnimAdapter m_adapter;
	RequestDispatcher m_dispatcher;
	/**
	 * Holds the same items as the adapter, in the same order; the click handler cuts the list it
	 * plays from here.
	 */
	VideoResponse videos = new VideoResponse();
	/**
	 * The last page count the server reported; the player gets it so it knows whether more pages
	 * remain.
	 */
	int totalpage;

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.userfutu_fragment, container, false);
		m_xListView = (XListView) v.findViewById(R.id.waterfall_list);
		m_xListView.setPullRefreshEnable(true);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setXListViewListener(this);
		m_adapter = new StaggeredAnimAdapter(getActivity());
		m_xListView.setAdapter(m_adapter);
		m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The adapter position is turned into a 1-based index into videoList. For example,
				// pos 1 plays from index 0, and any pos outside 1..size, such as a header row, is
				// ignored.
				int pos = m_adapter.getRealPos(position);
				if (pos < 1 || pos > videos.videoList.size()) {
					return;
				}
				Bundle bundle = new Bundle();
				// subList only returns a view of the list, so it is copied into an ArrayList,
				// which can be put into the Bundle as Serializable.
				bundle.putSerializable("animarr", new ArrayList<CommonItem>(videos.videoList.subList(pos - 1, videos.videoList.size())));
				bundle.putSerializable("source", "user");
				RequestorFactory.RequestPara para = new RequestorFactory.RequestPara();
				para.ntype = RequestorFactory.RequestType.ANIM_LIB;
				para.strPara = key;
				// The player continues from the dispatcher's current page, so its next request
				// fetches the page after the ones already shown.
				para.npage = m_dispatcher.getCurpage();
				para.ntotalpage = totalpage;
				bundle.putSerializable("requestpara", para);
				Intent intent = new Intent(getActivity(), PlayAnimActivity.class);
				intent.putExtra("anim", bundle);
				startActivity(intent);
			}
		});
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_LIB, key, this);
		// Loads the first page; the response arrives later in onGaoNetResponseComplete.
		m_dispatcher.refresh(false);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_dispatcher != null) {
			// Detaches this fragment so a response that arrives after destruction is not delivered
			// to it.
			m_dispatcher.setDelegate(null);
		}
	}

	@Override
	public void onRefresh(boolean bautorefresh) {
		m_dispatcher.refresh(bautorefresh);
	}

	@Override
	public void onLoadMore() {
		// Skips the request while one is in flight or after the last page, so repeated pull-ups
		// don't fetch the same page twice.
		if (!m_dispatcher.isRequesting() && m_dispatcher.hasMorePage()) {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onHeaderViewGlobalLayout() {
	}

	@Override
	public void onGaoNetResponseComplete(String strData) {
		// Both indicators are stopped first, so an empty or failed response still ends the
		// spinner.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (TextUtils.isEmpty(strData)) {
			return;
		}
		VideoResponse rep = RequestUtils.parseAnimJson(strData);
		m_dispatcher.setTotalPage(totalpage = rep.iTotalPage);
		// A first-page response replaces the old list in videos instead of appending to it, which
		// keeps videos matching what a refresh shows.
		if (m_dispatcher.curIsFirstPage()) {
			videos.videoList.clear();
			m_adapter.addItemTop(rep.videoList);
		} else {
			m_adapter.addItemLast(rep.videoList);
		}
		videos.videoList.addAll(rep.videoList);
		m_adapter.notifyDataSetChanged();
		// Turns pull-to-load off once the dispatcher reports no further page.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}
}
