/*
 * Lists comment notices, each bound from a CommentInfo: author, time, text, an action line chosen
 * by msgtype, and the reply text when there is one. One shared click listener serves the author
 * picture, "more" and delete buttons of every row, and each row's tag tells it which notice was
 * tapped. The picture opens the author's profile, "more" asks a StaggeredCommentAdapter of the
 * same msgtype for the original post, and delete removes the row.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.social.TextViewFixTouchConsume;
import com.zenbedor.ui.user.SocialMgr;

import java.util.LinkedList;
import java.util.List;

/**
 * 消息提醒：别人对我的日常、图片、视频的评论(msgtype 0,1,2)，点“查看”打开原帖，删除只在本机隐藏
 */
public class StaggeredMessageAdapter extends BaseAdapter {
	/**
	 * Indexed by msgtype: 0 daily post, 1 picture, 2 video.
	 */
	static final String[] ACTIONS = {"评论了你的日常", "评论了你的图片", "评论了你的视频"};
	Context mcontext;
	private LinkedList<MessageInfo> m_listInfo = new LinkedList<MessageInfo>();
	ImageWorker m_imgWorker;

	public StaggeredMessageAdapter(Context c) {
		mcontext = c;
		m_imgWorker = new ImageWorker(c, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.message_list_item, null);
			// Listeners are attached only once, when the row is inflated; the tags set on every
			// bind below make a reused row report its current notice.
			convertView.findViewById(R.id.userpic).setOnClickListener(itemClickListener);
			convertView.findViewById(R.id.moreinfo).setOnClickListener(itemClickListener);
			convertView.findViewById(R.id.todoinfo).setOnClickListener(itemClickListener);
		}
		CommentInfo b = (CommentInfo) m_listInfo.get(position);
		((TextView) convertView.findViewById(R.id.username)).setText(b.username);
		((TextView) convertView.findViewById(R.id.pubtime)).setText(b.commenttime);
		((TextViewFixTouchConsume) convertView.findViewById(R.id.contentview)).renderContent(b.content);
		TextView todo = (TextView) convertView.findViewById(R.id.usertodo);
		// A msgtype outside 0 to 2 falls back to the plain "commented on you" text instead of
		// indexing past the array.
		todo.setText(b.msgtype >= 0 && b.msgtype < ACTIONS.length ? ACTIONS[b.msgtype] : "评论了你");
		TextView reply = (TextView) convertView.findViewById(R.id.replyview);
		// The reply line is hidden when the reply is null or empty.
		reply.setVisibility(b.replycontent == null || b.replycontent.isEmpty() ? View.GONE : View.VISIBLE);
		reply.setText("回复你的评论: " + b.replycontent);
		ImageView userpic = (ImageView) convertView.findViewById(R.id.userpic);
		// The same notice is tagged on all three clickable views, so the shared listener reads it
		// back from whichever was tapped.
		userpic.setTag(b);
		convertView.findViewById(R.id.moreinfo).setTag(b);
		convertView.findViewById(R.id.todoinfo).setTag(b);
		m_imgWorker.loadImage("", b.userface, userpic);
		return convertView;
	}

	public int getCount() {
		return m_listInfo.size();
	}

	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void addItemLast(List<MessageInfo> datas) {
		m_listInfo.addAll(datas);
	}

	public void addItemTop(List<MessageInfo> datas) {
		m_listInfo.clear();
		m_listInfo.addAll(datas);
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			CommentInfo item = (CommentInfo) v.getTag();
			if (v.getId() == R.id.userpic) {
				UserItem u = new UserItem();
				// The profile is built from the notice alone: id parsed from the string uid, plus
				// the picture and name.
				u.id = StringUtils.String2Int(item.uid, 0);
				u.upic = item.userface;
				u.name = item.username;
				SocialMgr.getInstance().showUserActivity(u, 2);
			} else if (v.getId() == R.id.moreinfo) {
				// A new StaggeredCommentAdapter is created with the notice's msgtype and asked for
				// more about that notice.
				new StaggeredCommentAdapter(mcontext, item.msgtype).requestMore(item);
			} else if (v.getId() == R.id.todoinfo) {
				// The server is told first, then the row is removed from the list and the view
				// redrawn.
				SocialMgr.getInstance().delMsg(item.msgid);
				m_listInfo.remove(item);
				notifyDataSetChanged();
			}
		}
	};
}
