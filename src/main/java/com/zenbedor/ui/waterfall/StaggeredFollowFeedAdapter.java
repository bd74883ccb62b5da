/*
 * Adapts one list of follow entries, mixing social feed posts with inserted ad entries, into rows
 * built from either a feed card or an ad card layout. Data enters through addItemLast, addItemTop
 * or InsertItemTop, each of which may let LocalADMgr splice life-feed ads into the whole list.
 * getView asks getItemViewType for the row kind and hands off to getFeedView or getADView. Avatar,
 * name, like and delete taps share one listener that reads the bound item back from the tapped
 * view's tag, so every bind must refresh those tags. Non-admin deletion is two-step: the delfeed
 * field carries the feed from the tap to the dialog's confirm listener.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.social.FeedDetailActivity;
import com.zenbedor.ui.social.FeedLikeMgr;
import com.zenbedor.ui.social.FeedPicAdapter;
import com.zenbedor.ui.social.MyGridView;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredFollowFeedAdapter extends BaseAdapter implements MyGridView.OnTouchInvalidPositionListener {

	/**
	 * Backing list for all rows. Entries whose feedad is non-null are drawn as ads, and all others
	 * are cast to FeedItem when drawn.
	 */
	private LinkedList<FollowItem> m_listInfo;
	Activity mcontext;
	/**
	 * One image loader, built for 400x400, is shared by avatars, the per-row FeedPicAdapter grids
	 * and every ad image.
	 */
	ImageWorker m_imgWorker;
	@Override
	public int getViewTypeCount() {
		// Two row kinds: 0 for the feed card and 1 for the ad card. Values from getItemViewType
		// must stay within this count for view recycling to work.
		return 2;
	}
	
	public StaggeredFollowFeedAdapter(Activity context) {
		mcontext = context;
		m_listInfo = new LinkedList<FollowItem>();
		m_imgWorker = new ImageWorker(mcontext, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View cvw, ViewGroup parent) {
		FollowItem item = m_listInfo.get(pos);
		// Type 1 takes the ad path and type 0 the feed path; any other value returns the recycled
		// view untouched.
		int type = getItemViewType(pos);
		if(type==1){
			cvw = getADView(cvw, item, parent);
		}else if(type==0){
			cvw = getFeedView(cvw, item, parent);
		}
		return cvw;
	}
	
	@Override
	public int getItemViewType(int pos) {
		FollowItem item = m_listInfo.get(pos);
		// The ad check runs first, so an ad entry's own type field is never consulted.
		if(item.feedad!=null){
			return 1;
		}
		return item.type;
	}
	
	/**
	 * Caches the view lookups for one feed row and is stored as the row root's tag.
	 */
	class ViewHolder {
		ImageView userface;
		TextView username;
		TextView pubtime;
		TextView contentview;
		TextView commentview;
		TextView likeview;
		GridView picgrid;
		FeedPicAdapter picadapter;
	}

	View getFeedView(View cvw, FollowItem item, ViewGroup parent) {
		// Inflation, view lookups and listener wiring happen only for a fresh row. The listeners
		// read tags at click time, so they stay correct after the row is rebound to another item.
		if (cvw == null) {
			cvw = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.feed_list_item, null);
			ViewHolder holder = new ViewHolder();

			holder.userface = (ImageView) cvw.findViewById(R.id.userpic);
			holder.userface.setOnClickListener(clickListener);
			holder.username = (TextView) cvw.findViewById(R.id.username);
			holder.username.setOnClickListener(clickListener);
			holder.contentview = (TextView) cvw.findViewById(R.id.contentview);
			holder.pubtime = (TextView) cvw.findViewById(R.id.pubtime);
			holder.picgrid = (GridView) cvw.findViewById(R.id.gridview);
			holder.commentview = (TextView) cvw.findViewById(R.id.commentview);
			holder.likeview = (TextView) cvw.findViewById(R.id.likeview);
			holder.likeview.setOnClickListener(clickListener);
			holder.picadapter = new FeedPicAdapter(m_imgWorker, holder.picgrid,
					this);
			holder.picgrid.setAdapter(holder.picadapter);
			((MyGridView) holder.picgrid)
					.setOnTouchInvalidPositionListener(this);
			cvw.setTag(holder);

			holder.picgrid.setOnItemClickListener(holder.picadapter);

		}
		ViewHolder holder = (ViewHolder) cvw.getTag();
		// Any non-ad row of type 0 is assumed to be a FeedItem.
		FeedItem feed = (FeedItem) item;

		holder.username.setText(feed.uname);
		holder.pubtime.setText(feed.pubtime);
		// Brief posts get a trailing ellipsis. For feedtype 1, newlines are flattened first, so
		// "a\nb" shows as "a b...".
		if (feed.bbrief == true) {
			if (feed.feedtype == 1) {
				String text = feed.content.replace("\n", " ");
				holder.contentview.setText(text + "...");
			} else {
				holder.contentview.setText(feed.content + "...");
			}
		} else {
			holder.contentview.setText(feed.content);
		}

		// A zero count shows blank text rather than "0". The comment count below follows the same
		// rule.
		if (feed.prefer == 0) {
			holder.likeview.setText("");
		} else {
			holder.likeview.setText("" + feed.prefer);
		}

		// The click listener reads the feed from this tag.
		holder.likeview.setTag(feed);
		if (FeedLikeMgr.getInst().isFeedLiked(feed.id)) {
			holder.likeview.setSelected(true);
		} else {
			holder.likeview.setSelected(false);
		}

		// These views are looked up on each bind instead of being cached. They are all hidden
		// first so that a recycled row cannot keep a previous post's labels.
		TextView noveltip = (TextView) cvw.findViewById(R.id.noveltip);
		TextView tagview = (TextView) cvw.findViewById(R.id.tagview);
		TextView hotview = (TextView) cvw.findViewById(R.id.hotview);
		TextView titleview = (TextView) cvw.findViewById(R.id.titleview);
		noveltip.setVisibility(View.GONE);
		tagview.setVisibility(View.GONE);
		hotview.setVisibility(View.GONE);
		titleview.setVisibility(View.GONE);
		// The line limit is reset to 5 on every bind and raised to 7 only for feedtype 1 or 2.
		holder.contentview.setMaxLines(5);
		if (feed.feedtype == 1 || feed.feedtype == 2) {
			noveltip.setVisibility(View.VISIBLE);
			holder.contentview.setMaxLines(7);
			
			// tags are "title##tag"
			if(!TextUtils.isEmpty(feed.tags)){
				// "Story##fantasy" shows title "Story" and tag "#fantasy". "Story##" shows the
				// title only, because the length equals tagpos+2. A value without "##" shows
				// neither.
				int tagpos = feed.tags.indexOf("##");
				if(tagpos!=-1){
					String title =  feed.tags.substring(0, tagpos);
					titleview.setVisibility(View.VISIBLE);
					titleview.setText(title);
					if(feed.tags.length()>tagpos+2){
						tagview.setText("#"+feed.tags.substring(tagpos+2));
						tagview.setVisibility(View.VISIBLE);
					}
				}
			}

			if (feed.feedtype == 2) {
				noveltip.setText("合集");
			} else {
				noveltip.setText("原创文");
			}
			// The read count appears only for feedtype 1, and only when it is non-zero.
			if (feed.readnum != 0 && feed.feedtype == 1) {
				hotview.setText(feed.readnum + "人阅读过");
				hotview.setVisibility(View.VISIBLE);
			}
		}
		if (feed.commentnum == 0) {
			holder.commentview.setText("");
		} else {
			holder.commentview.setText("" + feed.commentnum);
		}

		// A null or empty picture list clears the grid's adapter, so a recycled row holds no stale
		// pictures.
		if (feed.arrpics == null || feed.arrpics.size() == 0) {
			holder.picadapter.clearAll();
			holder.picgrid.setVisibility(View.GONE);
		} else {
			int picnum = feed.arrpics.size();
			holder.picadapter.addItemTop(feed.arrpics);
			holder.picgrid.setVisibility(View.VISIBLE);
			// Columns follow the picture count: 1 picture uses 1 column, 2 or 4 use 2 (so 4 forms
			// a 2x2 block), and any other count uses 3.
			int col = 3;
			if (picnum == 4 || picnum == 2) {
				col = 2;
			} else if (picnum == 1) {
				col = 1;
			}
			// onTouchInvalidPosition reads the feed from this tag when the grid reports a touch on
			// no item.
			holder.picgrid.setTag(feed);
			holder.picgrid.setNumColumns(col);
			holder.picadapter.setColumnNum(col);
		}

		holder.userface.setTag(feed);
		holder.username.setTag(feed);
		m_imgWorker.loadImage("", feed.upic, holder.userface);
		
		View delview = cvw.findViewById(R.id.feeddel);
		// The delete control appears for admins (admin type above 0) or for the post's author. An
		// admin viewing another user's post also sees the feed id, as in "name(123)".
		if(ModMgr.getUserMgr().getAdminType()>0 || ModMgr.getUserMgr().getUserID()==feed.uid){
			delview.setVisibility(View.VISIBLE);
			delview.setTag(feed);
			delview.setOnClickListener(clickListener);
			if(ModMgr.getUserMgr().getUserID()!=feed.uid){
				holder.username.setText(feed.uname+"("+feed.id+")");
			}
		}else{
			// INVISIBLE rather than GONE keeps the control's space, so the row layout does not
			// shift.
			delview.setVisibility(View.INVISIBLE);
		}

		return cvw;
	}


	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int pos) {
		return m_listInfo.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return 0;
	}

	public void addItemLast(List<FollowItem> datas) {
		// After the append, LocalADMgr receives the whole list, not just the new items, and may
		// insert ads spaced by getLifeFeedAdInter. None of the mutators call notifyDataSetChanged,
		// so the caller must do so after any change.
		m_listInfo.addAll(datas);
		if(LocalADMgr.getInstance().showLifeFeedAd()){
			LocalADMgr.getInstance().addLifeFeedToList(m_listInfo, FollowItem.class, LocalADMgr.getInstance().getLifeFeedAdInter());
		}
	}

	public void addItemTop(List<FollowItem> datas) {
		// Replaces the contents rather than prepending.
		clearAll();
		addItemLast(datas);
	}

	public void InsertItemTop(List<FollowItem> datas) {
		// Prepends without clearing, then runs the same ad insertion over the full list.
		m_listInfo.addAll(0, datas);
		if(LocalADMgr.getInstance().showLifeFeedAd()){
			LocalADMgr.getInstance().addLifeFeedToList(m_listInfo, FollowItem.class, LocalADMgr.getInstance().getLifeFeedAdInter());
		}
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps on ad rows are ignored. For other rows the item type selects which fields build
			// the UserItem and which mode (2 for feed, 0 for pic, 1 for video) goes to
			// showUserActivity.
			if (v.getId() == R.id.userpic || v.getId() == R.id.username) {
				FollowItem item = (FollowItem) v.getTag();
				if(item.feedad!=null){
					return;
				}
				UserItem user = new UserItem();
				if (item.type == 0) {
					FeedItem feed = (FeedItem) item;
					user.id = feed.uid;
					user.upic = feed.upic;
					user.name = feed.uname;
					SocialMgr.getInstance().showUserActivity(user, 2);
				} else if (item.type == 1) {
					PicItem pic = (PicItem) item;
					user.id = pic.userid;
					user.upic = pic.userpic;
					user.name = pic.username;
					SocialMgr.getInstance().showUserActivity(user, 0);
				} else if (item.type == 2) {
					VideoItem video = (VideoItem) item;
					user.id = video.uid;
					user.upic = video.upic;
					user.name = video.uname;
					SocialMgr.getInstance().showUserActivity(user, 1);
				}
			} else if (v.getId() == R.id.likeview) {
				// Likes update the view first: the text becomes prefer+1 and the view is selected
				// before the post is sent. The item's prefer field is not changed here.
				FollowItem item = (FollowItem) v.getTag();
				if (item.type == 0) {
					FeedItem feed = (FeedItem) item;
					if(ModMgr.getUserMgr().getUserID() == feed.uid){
						BaseToast.show("自己不能给自己点赞");
						return;
					}
					// Checking isSelected also blocks a second tap made before FeedLikeMgr records
					// the like.
					if (FeedLikeMgr.getInst().isFeedLiked(feed.id)
							|| v.isSelected()) {
						BaseToast.show("您已点过赞了");
						return;
					}
					TextView likeview = (TextView) v;
					likeview.setText("" + (feed.prefer + 1));
					v.setSelected(true);
					FeedLikeMgr.getInst().postLike(feed, null);
				} else if (item.type == 1) {
					PicItem pic = (PicItem) item;
					if(ModMgr.getUserMgr().getUserID() == pic.userid){
						BaseToast.show("自己不能给自己送花哦");
						return;
					}
					if (PicLikeMgr.getInst().isPicLiked(pic.id)) {
						BaseToast.show("您已送过花了");
						return;
					}

					TextView likeview = (TextView) v;
					likeview.setText("" + (pic.prefer + 1));
					v.setSelected(true);
					PicLikeMgr.getInst().postLike(pic, null);
				} else if (item.type == 2) {
					VideoItem video = (VideoItem) item;
					// An already-liked video returns silently, and this check runs before the
					// self-like check.
					if (AnimLikeMgr.getInst().isAnimLiked(video)) {
						return;
					}
					if(video.uid == ModMgr.getUserMgr().getUserID()){
						BaseToast.show("自己不能给自己赞哦");
						return;
					}
					TextView likeview = (TextView) v;
					likeview.setText("" + (video.prefer + 1));
					v.setSelected(true);
					AnimLikeMgr.getInst().postLike(video, null);
				}
			} else if (v.getId() == R.id.feeddel) {
				FeedItem feed = (FeedItem) v.getTag();
				// Admins delete at once through AdminMgr without a dialog. Other users must
				// confirm.
				if(ModMgr.getUserMgr().getAdminType()>0){
					AdminMgr.getInstance().delfeed(feed, v.getContext());
				}else{
					// Holds the feed until the dialog's positive button runs deleteConfirmListener.
					// Only the most recent dialog's feed is kept.
					delfeed = feed;
					AlertDialog dialog = new AlertDialog.Builder(v.getContext())
						.setMessage("是否要删除日常?")
						.setPositiveButton("删除", deleteConfirmListener)
						.setNegativeButton("取消", null).show();
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
				}
			}
		}
	};
	FeedItem delfeed;
	DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dlg, int which) {
			// A confirm tap with no stored feed does nothing.
			if(delfeed!=null){
				FeedLikeMgr.getInst().deleteFeed(delfeed, null);
			}
		}
	};

	@Override
	public boolean onTouchInvalidPosition(int pos, View view) {
		// The feed is wrapped as a Serializable in a Bundle, and that Bundle is sent under the
		// extra key "feed". The touch is always reported as handled.
		if (view.getTag() != null && view.getTag() instanceof FeedItem) {
			FeedItem feed = (FeedItem) view.getTag();
			Intent intent = new Intent(MainActivity.getInstance(),
					FeedDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("feed", feed);
			intent.putExtra("feed", bundle);
			MainActivity.getInstance().startActivity(intent);
		}
		return true;
	}
	

	
	public View getADView(View cvw, FollowItem item,
			ViewGroup parent) {
		if(cvw==null){
			cvw = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_feed_list_item, null);
			// Sets the three-image strip height once per inflation and skips it when WIDTH is 0.
			// Each step uses integer division: with WIDTH 1080 and dip2px(26)=78, (1002/3)*2/3 =
			// 222, and with dip2px(10)=30 the height is 252.
			if(DeviceInfo.WIDTH!=0){
				View piclist = cvw.findViewById(R.id.piclist);
				int h = (DeviceInfo.WIDTH-ScreenUtility.dip2px(26))/3*2/3;
				h += ScreenUtility.dip2px(10);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) piclist.getLayoutParams();
				params.height = h;
				piclist.setLayoutParams(params);
			}
		}
		// An ad-type row whose entry has no ad is returned unfilled.
		if(item.feedad==null){
			return cvw;
		}
		FeedAD feedad = (FeedAD) item.feedad;
		// The icon and title ids come from the com.dl7.player resource class, so the ad layout
		// must contain views with those ids.
		ImageView iconview = (ImageView) cvw.findViewById(com.dl7.player.R.id.icon);
		TextView titleview = (TextView) cvw.findViewById(com.dl7.player.R.id.title);
		TextView contentview = (TextView) cvw.findViewById(R.id.contentview);
		iconview.setTag(feedad.getIconUrl());
		m_imgWorker.loadImage("", feedad.getIconUrl(), iconview);
		
		titleview.setText(feedad.getTitle());
		contentview.setText(feedad.getDesc());
		
		ViewGroup adpanelview = (ViewGroup) cvw;
		View clickview = cvw.findViewById(R.id.clickview);
		// The source is set before onShow so the show is attributed to this feed.
		feedad.source = UmengEventTracker.FEEDLIB;
		feedad.onShow(adpanelview, clickview);
		
		// Layout choice: ad types 1 and 2 use a single image. Type 3 picks by image mode: 4 uses
		// the three-image strip, 5 uses video, and anything else uses a single image. Type 6 is
		// rendered by renderJuheAd. Any other type leaves the panels as they were last bound.
		if (feedad.getADType() == 1 || feedad.getADType() == 2) {
			setSingleImageAdView(feedad, adpanelview);
		} else if (feedad.getADType() == 3) {
			switch(feedad.getImageMode()){
			case 2:
			case 3:
				setSingleImageAdView(feedad, adpanelview);
				break;
			case 4:
				setImageGroupAdView(feedad, adpanelview);
				break;
			case 5:
				setVideoAdView(feedad, adpanelview);
				break;
			default:
				setSingleImageAdView(feedad, adpanelview);
				break;
			}
		}else if(feedad.getADType() == 6){
			// The row view becomes whatever bindview returns, which may differ from the inflated
			// one.
			cvw = renderJuheAd(feedad, adpanelview, clickview);
		}
		return cvw;
	}
	
	View renderJuheAd(FeedAD feedad, ViewGroup adpanelview, View clickview){
		// Sets up the same single-image panel as setSingleImageAdView, then delegates binding. The
		// cast requires every type 6 ad to be a JuHeFeedAD.
		View single = adpanelview.findViewById(R.id.picview);
		View piclist = adpanelview.findViewById(R.id.piclist);
		ViewGroup videoad = (ViewGroup) adpanelview.findViewById(R.id.videopanel);
		single.setVisibility(View.VISIBLE);
		piclist.setVisibility(View.GONE);
		videoad.setVisibility(View.GONE);
		// Clearing drops any ad video left in the panel from an earlier bind of this recycled row.
		videoad.removeAllViews();
		
		ImageView picview0 = (ImageView) single;
		picview0.setTag(feedad.getImgUrl());
		m_imgWorker.loadImage("", feedad.getImgUrl(), picview0);
		return ((JuHeFeedAD)feedad).bindview(adpanelview, clickview, mcontext);
	}
	
	void setSingleImageAdView(FeedAD feedad, ViewGroup adpanelview){
		View single = adpanelview.findViewById(R.id.picview);
		View piclist = adpanelview.findViewById(R.id.piclist);
		ViewGroup videoad = (ViewGroup) adpanelview.findViewById(R.id.videopanel);
		single.setVisibility(View.VISIBLE);
		piclist.setVisibility(View.GONE);
		videoad.setVisibility(View.GONE);
		videoad.removeAllViews();
		
		ImageView picview0 = (ImageView) single;
		picview0.setTag(feedad.getImgUrl());
		m_imgWorker.loadImage("", feedad.getImgUrl(), picview0);
	}
	
	void setImageGroupAdView(FeedAD feedad, ViewGroup adpanelview){
		View single = adpanelview.findViewById(R.id.picview);
		ViewGroup piclist = (ViewGroup) adpanelview.findViewById(R.id.piclist);
		ViewGroup videoad = (ViewGroup) adpanelview.findViewById(R.id.videopanel);
		single.setVisibility(View.GONE);
		piclist.setVisibility(View.VISIBLE);
		videoad.setVisibility(View.GONE);
		videoad.removeAllViews();
		
		ImageView picview1 = (ImageView) piclist.findViewById(R.id.picview1);
		ImageView picview2 = (ImageView) piclist.findViewById(R.id.picview2);
		ImageView picview3 = (ImageView) piclist.findViewById(R.id.picview3);
		ArrayList<String> imgurls = feedad.getImgUrls();
		// With fewer than three URLs the strip is shown, but its images keep whatever they held
		// before.
		if(imgurls.size()<3){
			return;
		}
		picview1.setTag(imgurls.get(0));
		m_imgWorker.loadImage("", imgurls.get(0), picview1);
		picview2.setTag(imgurls.get(1));
		m_imgWorker.loadImage("", imgurls.get(1), picview2);
		picview3.setTag(imgurls.get(2));
		m_imgWorker.loadImage("", imgurls.get(2), picview3);
	}
	
	void setVideoAdView(FeedAD feedad, ViewGroup adpanelview){
		View single = adpanelview.findViewById(R.id.picview);
		View piclist = adpanelview.findViewById(R.id.piclist);
		ViewGroup videoad = (ViewGroup) adpanelview.findViewById(R.id.videopanel);
		single.setVisibility(View.GONE);
		piclist.setVisibility(View.GONE);
		videoad.setVisibility(View.VISIBLE);
		videoad.removeAllViews();
		
		View av = feedad.getAdView();
		if(av!=null){
			// The width defaults to 226dp, or is the screen width minus 20dp when known. The
			// height is w*9/16, so a width of 1020 gives 573.
			int w = ScreenUtility.dip2px(226);
			if(DeviceInfo.WIDTH>0){
				w = DeviceInfo.WIDTH - ScreenUtility.dip2px(20);
			}
			// 16:9 video area
			int h = w*9/16;
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
			av.setLayoutParams(param);
			videoad.addView(av);
		}
	}

}
