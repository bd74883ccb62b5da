/*
 * Binds a compact list of feed summaries. Each row has a title made of the feed id in brackets,
 * followed by the part of tags before "##", with the feed text below. Only items of type 0 are
 * filled in. A recycled row bound to any other type keeps the text and colour it already had. The
 * row whose id equals the value from setSelectId gets a red title.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.social.FeedLikeMgr;

import java.util.LinkedList;
import java.util.List;

public class StaggeredFeedPartAdapter extends BaseAdapter {
	Context mcontext;

    /**
     * Defaults to 0 until setSelectId is called; a new value only shows on rows bound afterwards.
     */
    int  mSelFeedId;
	private LinkedList<FollowItem> m_listInfo;
	ImageWorker m_imgWorker;

	public StaggeredFeedPartAdapter(Context c) {
		mcontext = c;
		m_listInfo = new LinkedList<FollowItem>();
		m_imgWorker = new ImageWorker(mcontext, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	public void setSelectId(int id) {
		mSelFeedId = id;
	}
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_part_item, null);
			ViewHolder holder = new ViewHolder();
			holder.titleview = (TextView) convertView.findViewById(R.id.titleview);
			holder.contentview = (TextView) convertView.findViewById(R.id.contentview);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		FollowItem p = m_listInfo.get(position);
		// Only FeedItem (type 0) rows are written; other types skip every setText.
		if (p.type == 0) {
			FeedItem b = (FeedItem) p;
			StringBuilder title=new StringBuilder();
			title.append("["); //ID
			title.append(b.id);
			title.append("]");
			holder.contentview.setText(b.content);
			if(!TextUtils.isEmpty(b.tags))
			{
			// Appends tags only up to the first "##". For example, id 12 with tags "funny##misc"
			// gives "[12]funny"; tags without "##" add nothing.
			int pos=b.tags.indexOf("##");
			if(pos!=-1)
			title.append(b.tags.substring(0,pos));
			}
			holder.titleview.setText(title.toString());	
			// Opaque red marks the selected feed; every other feed is reset to the default colour,
			// because rows are recycled.
			if(mSelFeedId==b.id)
			  holder.titleview.setTextColor(0xffff0000);
			else		
			  holder.titleview.setTextColor(0xff222121);
		}

		return convertView;
	}

	public int getCount() {
		return m_listInfo.size();
	}

	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	public void addItemLast(List<FollowItem> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * Replaces the list with datas.
	 */
	public void addItemTop(List<FollowItem> datas) {
		// 清空后重新加入
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		public void onClick(View v) {
		}
	};
	FeedItem delfeed;

	DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id) {
			if (delfeed != null) {
				FeedLikeMgr.getInst().deleteFeed(delfeed, null);

			}
		}
	};

	class ViewHolder {
		TextView titleview;
		TextView contentview;
	}
}
