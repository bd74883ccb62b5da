/*
 * Binds a list of comments on a feed, picture or animation and handles taps on the avatar, the
 * "more" link and the delete icon. The constructor's type (0, 1 or 2) is used in three places: it
 * picks the cache-key prefix used to filter deleted comments, the prefix passed when deleting, and
 * the type parameter in the content request. A delete tap stores the chosen comment in delcomment,
 * which the dialog's confirm listener later reads. A "more" tap loads the parent post on a pool
 * thread, from cache or network. It then hands the result to MessageManager to open the matching
 * detail screen.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.social.FeedDetailActivity;
import com.zenbedor.ui.social.TextViewFixTouchConsume;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredCommentAdapter extends BaseAdapter {
	/**
	 * Used only to build the ImageWorker; inflation uses the parent's context.
	 */
	Context mcontext;

	private LinkedList<CommentInfo> m_listInfo;
	ImageWorker m_imgWorker;
	/**
	 * Selects the "feed", "pic" or "anim" prefix; any other value adds no prefix and matches no
	 * type branch.
	 */
	int type; //0,1,2分别是feed,图片,动画的评论

	public StaggeredCommentAdapter(Context c, int itype) {
		mcontext = c;
		type = itype;
		m_listInfo = new LinkedList<CommentInfo>();
		m_imgWorker = new ImageWorker(mcontext, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	/**
	 * Cache category shared by the read and both writes in requestMore.
	 */
	public final static String MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentInfo b = m_listInfo.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.userface = (ImageView) convertView.findViewById(R.id.userpic);
			holder.userface.setOnClickListener(itemClickListener);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.contentview = (TextView) convertView.findViewById(R.id.contentview);
			holder.pubtime = (TextView) convertView.findViewById(R.id.pubtime);
			holder.usertodo = (TextView) convertView.findViewById(R.id.usertodo);
			holder.replyview = (TextView) convertView.findViewById(R.id.replyview);
			holder.moreinfo = (TextView) convertView.findViewById(R.id.moreinfo);
			holder.delview = (ImageView) convertView.findViewById(R.id.todoinfo);
			holder.delview.setOnClickListener(itemClickListener);
			holder.moreinfo.setOnClickListener(itemClickListener);
			holder.replyview.setTextSize(13);
			holder.replyview.setTextColor(Color.RED);
			holder.replyview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.username.setText(b.username);
		holder.pubtime.setText(b.commenttime);
		holder.contentview.setText(b.content);
		((TextViewFixTouchConsume) holder.contentview).renderContent(b.content);
		holder.userface.setTag(b);
		holder.moreinfo.setTag(b);
		holder.delview.setTag(b);
		// Hidden on every bind, so it never shows in this list.
		holder.usertodo.setVisibility(View.GONE);
		// A like count of 0 hides the line; otherwise, for example, 3 shows "收到了3个赞".
		if (b.favnum == 0)
			holder.replyview.setVisibility(View.GONE);
		else {
			holder.replyview.setVisibility(View.VISIBLE);
			holder.replyview.setText("收到了" + b.favnum + "个赞");
		}
		// The avatar loads asynchronously through ImageWorker, which shows the loading drawable
		// until then.
		m_imgWorker.loadImage("", b.userface, holder.userface);
		return convertView;
	}

	public int getCount() {
		return m_listInfo.size();
	}

	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	/**
	 * Appends the batch, then rescans the whole list, not just the new items, and drops any
	 * comment that CommentLikeMgr marks as deleted.
	 */
	public void addItemLast(List<CommentInfo> datas) {
		m_listInfo.addAll(datas);
		CommentInfo lastinfo;
		String commentcache="";
		if (type == 0)
			commentcache = "feed";
		else if (type == 1)
			commentcache = "pic";
		else if (type == 2)
			commentcache = "anim";
		// The loop runs from the end so that remove(i) does not shift entries still to be checked.
		// The key is prefix plus rid; for example, type 1 with rid 42 checks "pic42".
		for (int i = m_listInfo.size() - 1; i >= 0; i--) {
			lastinfo = m_listInfo.get(i);
			String keycache = commentcache + lastinfo.rid;
			if (CommentLikeMgr.getInst().isCommentDel(keycache))
				m_listInfo.remove(i);
		}
	}

	/**
	 * Replaces the whole list. Because this goes through addItemLast, the deleted-comment filter
	 * still applies.
	 */
	public void addItemTop(List<CommentInfo> datas) {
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

	/**
	 * Dispatches on the tapped view's id and reads the comment from that view's tag, set in
	 * getView.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.userpic) {
				CommentInfo item = (CommentInfo) v.getTag();

				UserItem b = new UserItem();
				// A uid that is not numeric becomes 0 through String2Int's fallback.
				b.id = StringUtils.String2Int(item.uid, 0);
				b.upic = item.userface;
				b.name = item.username;
				SocialMgr.getInstance().showUserActivity(b, 2);
			} else if (v.getId() == R.id.moreinfo) {
				CommentInfo item = (CommentInfo) v.getTag();
				requestMore(item);
			} else if (v.getId() == R.id.todoinfo) {
				CommentInfo item = (CommentInfo) v.getTag();
				// Remembered for deleteConfirmListener; a later delete tap overwrites it before
				// confirmation.
				delcomment = item;
				new AlertDialog.Builder(v.getContext()).setTitle("删除评论").setMessage("确定要删除评论?")
						.setPositiveButton("确定", deleteConfirmListener).setNegativeButton("取消", null).show();

			}
		}
	};
	CommentInfo delcomment;

	DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id) {
			if (delcomment != null) {
				String cachetag="";
				if (type == 0) {
					cachetag = "feed";
				} else if (type == 1) {
					cachetag = "pic";
				} else if (type == 2) {
					cachetag = "anim";
				}
				// Same prefixes as addItemLast, so a deleted comment is recognised there on later
				// loads.
				// The reply removes this comment even if another delete tap has replaced delcomment.
				final CommentInfo deleted = delcomment;
				CommentLikeMgr.getInst().deleteComment(delcomment , cachetag,delcomment.cid,new ResultDelegate() {
					
					@Override
					public void onResult(boolean bsuccess) {
						if(bsuccess)
						{
						m_listInfo.remove(deleted);
						notifyDataSetChanged();
						}
					}
				});

			}
		}

	};
	/**
	 * Network and cache access run on a KwThreadPool thread. Parsing, caching the reply, toasts
	 * and starting activities run in the Runner passed to MessageManager.syncRun.
	 */
	void requestMore(CommentInfo commentInfo) {

		final CommentInfo info = commentInfo;
		MessageManager.Runner wait4Request = new MessageManager.Runner() {
			@Override
			public void call() {
				StringBuilder sb = new StringBuilder();
				sb.append("http://social.example/php/community/social.php").append("?act=").append("getonecontent").append("&rid=")
						.append(info.cid).append("&type=").append(type).append("&")
						.append(UrlManagerUtils.getUrlSuffix());
				String url = sb.toString();

				// 先读缓存，没有再请求网络
				String key = "messagecontent_" + type + "_" + info.cid;
				String ret = CacheMgr.getInstance().read(MESSAGE_CACHE_CATEGORY, key);
				if (TextUtils.isEmpty(ret))
					ret = HttpSession.getString(url);
				final String json = ret;

				MessageManager.Runner show = new MessageManager.Runner() {

					@Override
					public void call() {
						// An empty or unparseable reply ends here without caching, so the next tap
						// goes to the network again.
						if (TextUtils.isEmpty(json)) {
							return;
						}
						FollowItem itemresp = RequestUtils.parseOneMessageContent(json);
						if (itemresp == null)
							return;
						// Type -1 is cached with a lifetime of 60*60*24, and other replies with
						// 365 times that. A deleted post is therefore re-checked sooner. A cache
						// hit is written again, which renews its lifetime.
						if (itemresp.type == -1) {
							CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 60 * 60 * 24, 1, key, json);
							BaseToast.show("源贴已经被删除");
							return;
						} else
							CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 60 * 60 * 24 * 365, 1, key, json);
						// Types 0, 1 and 2 open the feed, picture or animation screen. The item is
						// wrapped in a Bundle stored under the same key as the intent extra. Any
						// other type is cached but opens nothing.
						if (itemresp.type == 0) {
							FeedItem itemMsg = (FeedItem) itemresp;
							Intent intent = new Intent(MainActivity.getInstance(), FeedDetailActivity.class);
							Bundle bd = new Bundle();
							bd.putSerializable("feed", itemMsg);

							intent.putExtra("feed", bd);
							MainActivity.getInstance().startActivity(intent);

						} else if (itemresp.type == 1) {
							PicItem itemMsg = (PicItem) itemresp;
							Intent intent = new Intent(MainActivity.getInstance(), PicPreviewActivity.class);
							Bundle bd = new Bundle();
							bd.putSerializable("pic", itemMsg);
							bd.putSerializable("source", "feed");
							intent.putExtra("pic", bd);
							UmengEventTracker.trackPicPreview(itemMsg);
							MainActivity.getInstance().startActivity(intent);

						} else if (itemresp.type == 2) {
							VideoItem itemMsg = (VideoItem) itemresp;
							Intent intent = new Intent(MainActivity.getInstance(), PlayAnimActivity.class);
							Bundle bd = new Bundle();
							bd.putSerializable("anim", itemMsg);
							intent.putExtra("anim", bd);
							MainActivity.getInstance().startActivity(intent);
							MainActivity.getInstance().overridePendingTransition(0, 0);

						}

					}
				};
				MessageManager.getInstance().syncRun(show);

			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, wait4Request);

	}

	/**
	 * Caches the row's child views so getView does not call findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView userface;
		TextView username;
		TextView contentview;
		TextView pubtime;
		ImageView delview;
		TextView usertodo;
		TextView replyview;
		TextView moreinfo;
	}
};
