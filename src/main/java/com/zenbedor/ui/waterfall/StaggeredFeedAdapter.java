/*
 * Binds a feed list. Each row shows the author, text, like and comment counts, a picture grid and,
 * for admins or the author, a delete button. Rows are recycled, so every bind resets the like
 * state, the grid contents and the delete button's visibility from the current item. The shared
 * click listener handles the avatar, like and delete taps using the FeedItem stored in each view's
 * tag. A non-admin delete sets delfeed before showing the dialog whose confirm listener reads it.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.social.FeedLikeMgr;
import com.zenbedor.ui.social.FeedPicAdapter;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;

import java.util.LinkedList;
import java.util.List;

public class StaggeredFeedAdapter extends BaseAdapter {
	Context mcontext;

	private LinkedList<FeedItem> m_listInfo;
	ImageWorker m_imgWorker;

	public StaggeredFeedAdapter(Context c) {
		mcontext = c;
		m_listInfo = new LinkedList<FeedItem>();
		m_imgWorker = new ImageWorker(mcontext, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		FeedItem b = m_listInfo.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.userface = (ImageView) convertView.findViewById(R.id.userpic);
			holder.userface.setOnClickListener(itemClickListener);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.contentview = (TextView) convertView.findViewById(R.id.contentview);
			holder.pubtime = (TextView) convertView.findViewById(R.id.pubtime);
			holder.picgrid = (GridView) convertView.findViewById(R.id.gridview);
			holder.commentview = (TextView) convertView.findViewById(R.id.commentview);
			holder.likeview = (TextView) convertView.findViewById(R.id.likeview);
			holder.likeview.setOnClickListener(itemClickListener);
			// Each row holds its own FeedPicAdapter, which is both the grid's adapter and its
			// item-click listener.
			holder.picadapter = new FeedPicAdapter(m_imgWorker, holder.picgrid, null);
			holder.picgrid.setAdapter(holder.picadapter);
			convertView.setTag(holder);
			holder.picgrid.setOnItemClickListener(holder.picadapter);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.username.setText(b.uname);
		holder.pubtime.setText(b.pubtime);
		// bbrief marks a shortened text, shown with a trailing "...".
		if (b.bbrief) {
			holder.contentview.setText(b.content + "...");
		} else {
			holder.contentview.setText(b.content);
		}
		// Zero likes or zero comments show blank text instead of "0".
		if (b.prefer == 0)
			holder.likeview.setText("");
		else
			holder.likeview.setText("" + b.prefer);
		holder.likeview.setTag(b);
		// 本地已经点过赞了
		if (FeedLikeMgr.getInst().isFeedLiked(b.id)) {
			holder.likeview.setSelected(true);
		} else
			holder.likeview.setSelected(false);
		if (b.commentnum == 0)
			holder.commentview.setText("");
		else
			holder.commentview.setText("" + b.commentnum);
		int gridnum = 1;
		// With no pictures, the grid's adapter is emptied and the grid hidden. Otherwise
		// addItemTop replaces the pictures left from the row's previous feed.
		if (b.arrpics == null || b.arrpics.size() == 0) {
			holder.picadapter.clearAll();
			holder.picgrid.setVisibility(View.GONE);
		} else {

		int imgnum = b.arrpics.size();
		holder.picadapter.addItemTop(b.arrpics);
		holder.picgrid.setVisibility(View.VISIBLE);
		// Column count by picture count: 1 gives 1 column, 2 or 4 give 2, and all others give 3.
		// For example, 5 pictures lay out as 3 then 2.
		if (imgnum == 4 || imgnum == 2) {
			gridnum = 2;// 4图或者2图的
		} else if (imgnum == 1)
			gridnum = 1;
		else {
			// 3图或者大于4的都是3个一排
			gridnum = 3;
		}
		holder.picgrid.setTag(b);
		holder.picgrid.setNumColumns(gridnum);
		holder.picadapter.setColumnNum(gridnum);
		}
		
		holder.userface.setTag(b);
		m_imgWorker.loadImage("", b.upic, holder.userface);
		View deletefeed=convertView.findViewById(R.id.feeddel);
		if(ModMgr.getUserMgr().getAdminType() == 2 || ModMgr.getUserMgr().getUserID()==b.uid)
		{
			deletefeed.setVisibility(View.VISIBLE);
			deletefeed.setTag(b);
			deletefeed.setOnClickListener(itemClickListener);
			holder.username.setText(b.uname+"("+b.id+")");
		}
		else
		{
			// 复用的条目可能还显示着删除按钮
			deletefeed.setVisibility(View.GONE);
		}

		return convertView;
	}

	public int getCount() {
		return m_listInfo.size();
	}

	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	/**
	 * Appends without filtering deleted feeds.
	 */
	public void addItemLast(List<FeedItem> datas) {
		m_listInfo.addAll(datas);
	}

	public void addItemTop(List<FeedItem> datas) {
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
			if (v.getId() == R.id.userpic) {
				FeedItem item = (FeedItem) v.getTag();

				UserItem b = new UserItem();
				b.id = item.uid;
				b.upic = item.upic;
				b.name = item.uname;
				SocialMgr.getInstance().showUserActivity(b, 2);
			} else if (v.getId() == R.id.likeview) {
				FeedItem item = (FeedItem) v.getTag();
				// Authors cannot like their own feed.
				if (ModMgr.getUserMgr().getUserID() == item.uid) {
					BaseToast.show("自己不能给自己点赞");
					return;
				}
				// The view is selected before postLike replies, so a second tap is refused even if
				// the server has not yet recorded the like.
				if (FeedLikeMgr.getInst().isFeedLiked(item.id) == false && v.isSelected() == false) {
					v.setSelected(true);
					FeedLikeMgr.getInst().postLike(item, null);
				}
				else{
					BaseToast.show("您已点过赞了");
				}
			}else if (v.getId() == R.id.feeddel) {
				FeedItem item = (FeedItem) v.getTag();
				// Admin type 2 deletes through AdminMgr with no confirmation dialog; other users
				// confirm first.
				if (ModMgr.getUserMgr().getAdminType() == 2)
	            {
					AdminMgr.getInstance().delfeed(item,v.getContext());
	            }
				else{
			
				delfeed=item; 
				AlertDialog dlg = new AlertDialog.Builder(v.getContext()).setMessage("是否要删除日常?")
						.setPositiveButton("删除", deleteConfirmListener).setNegativeButton("取消", null).show();
				dlg.setCancelable(true);
				dlg.setCanceledOnTouchOutside(true);}
				
			}
		}
	};
	FeedItem delfeed;

	DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

		// Passes a null callback, so this adapter's list is not changed after the delete.
		public void onClick(DialogInterface dialog, int id) {
			if (delfeed != null) {
				FeedLikeMgr.getInst().deleteFeed(delfeed, null);

			}
		}
	};

	class ViewHolder {
		ImageView userface;
		TextView username;
		TextView contentview;
		TextView pubtime;
		GridView picgrid;
		FeedPicAdapter picadapter;
		TextView commentview;
		TextView likeview;

	}
}
