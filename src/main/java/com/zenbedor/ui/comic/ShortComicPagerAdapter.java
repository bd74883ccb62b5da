/*
 * Feeds a ViewPager from the picture list in a PicLibResponse, reusing three pre-inflated page
 * layouts so that position p always uses slot p % 3. Each page shows one of three things: an ad
 * panel for items that carry a feed ad, a scrolling list backed by that slot's PicListAdapter, or
 * a zoomable photo view. setPicInfo must run before the pager asks for items, because getCount and
 * instantiateItem read the response. onPageSelected tracks the current page, loads full content
 * only into its slot, and may splice feed ads into the list. The notifyDataSetChanged and
 * getItemPosition overrides together force every page to be rebuilt after a data change.
 */
package com.zenbedor.ui.comic;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AdView;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.uilib.photoview.MyPhotoView;
import com.zenbedor.base.uilib.photoview.PhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.cp.PicListAdapter;
import com.zenbedor.ui.cp.PicMoreDialog;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the page-change and tap listener; only onPageSelected does any work.
 */
public class ShortComicPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener {
	private PicLibResponse response;
	/**
	 * Index of the selected page. instantiateItem starts image or list loading only when the
	 * position equals this.
	 */
	private int curpage;
	selectPageDelegate delegate;
	public static final String Tag = "ImagePagerAdapter";
	ImageWorker m_imgWorker;
	Activity basecontext;
	private boolean bHideComment;
	/**
	 * Three slots are enough when only the current page and its two neighbours are live. Those
	 * three positions always map to different slots: 4, 5 and 6 map to 1, 2 and 0.
	 */
	private static final int PageNum = 3;
	private ViewGroup arrPageViews[];
	PicListAdapter arrAdapter[];
	/**
	 * The page passed to setPicInfo. onPageSelected measures the distance from it to decide when
	 * to insert ads.
	 */
	int startPos = 0;
	String defaulturl;

	public interface selectPageDelegate {
		public void selectpage(PicItem pe, int pos, int total);

		public void onclose();

		public void showCommentView(boolean bshow);

	}

	/**
	 * Inflates all three page layouts up front. Each gets its own list adapter, and all of them
	 * share one 100x100 ImageWorker and the caller's delegate.
	 */
	public ShortComicPagerAdapter(selectPageDelegate dele, Activity context) {
		basecontext = context;
		m_imgWorker = new ImageWorker(basecontext, 100, 100);
		delegate = dele;
		arrPageViews = new ViewGroup[PageNum];
		arrAdapter = new PicListAdapter[PageNum];
		defaulturl = "http://upload.example/default.jpg";
		for (int i = 0; i < PageNum; i++) {
			RelativeLayout pageview = (RelativeLayout) View.inflate(context,
					R.layout.infos_page_shortcomic, null);
			arrPageViews[i] = pageview;
			ListView list = (ListView) pageview.findViewById(R.id.piclist);
			PicListAdapter adapter = new PicListAdapter(basecontext);
			list.setAdapter(adapter);
			adapter.setImageWorker(m_imgWorker);
			arrAdapter[i] = adapter;
			adapter.setDelegate(delegate);
		}
	}

	/**
	 * The banner height is width / 6.4, rounded. When the device width is unknown (0) it falls
	 * back to 480, giving 480x75. Nothing changes if no banner is available.
	 */
	void initBDBanner(View rootview) {
		AdView ad = (AdView) LocalADMgr.getInstance().getBanner();
		RelativeLayout adp = (RelativeLayout) rootview
				.findViewById(R.id.banner_ad);
		if (null != ad) {
			adp.setVisibility(View.VISIBLE);

			int w = DeviceInfo.WIDTH;
			if (w == 0) {
				w = 480;
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, Math.round(w / 6.4f));
			adp.addView(ad, lp);
		}
	}

	/**
	 * Inserts ads into the list first, so the rebuilt pages include them.
	 */
	public void refresh() {
		initAdView();
		notifyDataSetChanged();
	}

	/**
	 * Clears the bitmap in the photo view of each of the three slots.
	 */
	public void release() {
		for (int i = 0; i < PageNum; i++) {
			PhotoView view = (PhotoView) arrPageViews[i]
					.findViewById(R.id.photoview);
			view.setImageBitmap(null);
		}
	}

	/**
	 * Resets both the current page and the ad-counting start position to cur.
	 */
	public void setPicInfo(PicLibResponse resp, int cur) {
		response = resp;
		curpage = cur;
		startPos = curpage;
	}

	/**
	 * Left empty on purpose. instantiateItem detaches and re-attaches the slot view itself, so the
	 * pager never needs to remove it here.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {

	}

	@Override
	public int getCount() {

		if (null != response) {
			return response.funnyPicList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Inflates the ad layout into v and fills it from the item's FeedAD. Title and description are
	 * registered as clickable views and the button as the creative view.
	 */
	private void initAdViewAndAction(PicItem p, ViewGroup v ){
		FeedAD ad = null;
		if(p.feedad != null){
			ad = (FeedAD) p.feedad;
		}
		if(ad == null)
			return;
		
		LayoutInflater.from(v.getContext())
			.inflate(R.layout.video_adpanel, v, true);
		ad.setActivityForDownloadApp((Activity) v.getContext());
		ViewGroup rlad = (ViewGroup) v.findViewById(R.id.videoad);
		rlad.removeAllViews();
		
		View bdad = ad.getAdView(false, true);
		if (null != bdad) {
			// A view can have only one parent. addView would throw IllegalStateException if the ad
			// view were still attached to an earlier page.
			if (bdad.getParent() != null) {
				((ViewGroup) bdad.getParent()).removeView(bdad);
			}

			rlad.addView(bdad);
		}
		TextView tvTitle = (TextView) v
				.findViewById(R.id.adtitle);
		tvTitle.setText(ad.getTitle());
		
		TextView tvBtn = (TextView) v
				.findViewById(R.id.adbtn);
		tvBtn.setText(ad.getButtonText());
		
		TextView tvDes = (TextView) v
				.findViewById(R.id.addes);
		tvDes.setText(ad.getDesc());

		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(tvTitle);
		clickableViews.add(tvDes);

		List<View> creativeViews = new ArrayList<View>();
		creativeViews.add(tvBtn);

		ad.onShow(rlad, clickableViews, creativeViews);
		
	}
	
	/**
	 * Picks the list layout for GIFs, multi-part items and many aspect ratios. For 400x700, 600 <
	 * 700 and 700 < 3500 gives true. For 1000x5000, both ratio tests fail (5000 is not < 3500 and
	 * 5000 is not > 5000), so it uses the photo view.
	 */
	boolean isUsePicList(PicItem pe){

		return pe.isgif()
				|| pe.childnum > 0
				|| (pe.width * 1.5 < pe.height && pe.height < 3500)
				|| (pe.width * 5 > pe.height && pe.height < 4500);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The slot view may still be attached for an earlier position. It is removed first so
		// addView does not fail on an existing parent.
		ViewGroup pageview = arrPageViews[position % PageNum];
		((ViewPager) container).removeView(pageview);
		((ViewPager) container).addView(pageview, 0);

		PicItem pe = response.funnyPicList.get(position);
		MyPhotoView viewphoto = (MyPhotoView) pageview.findViewById(R.id.photoview);

		ListView viewlist = (ListView) pageview.findViewById(R.id.piclist);		
		ProgressBar bar = (ProgressBar) pageview.findViewById(R.id.progress);

		PicListAdapter picadapter = arrAdapter[position % PageNum];

		ImageView viewuserface = (ImageView) pageview.findViewById(R.id.userface);
		// Clears the avatar left in this reused slot by its previous item.
		viewuserface.setImageBitmap(null);

		View viewuserlayer = pageview.findViewById(R.id.userlayer);
		viewuserlayer.setTag(pe);
		
		ViewGroup viewPanel = (ViewGroup) pageview.findViewById(R.id.adpanel);
		// Removes any ad content left in this reused slot by its previous item.
		viewPanel.removeAllViews();
		
		// Ad items return here, so the user, flower, share and admin views are not rebound for
		// them.
		if(pe.feedad != null){
			viewPanel.setVisibility(View.VISIBLE);
				
			initAdViewAndAction(pe , viewPanel);
			
			
			return pageview;
		}
		
		String strUrl = pe.url;
		viewPanel.setVisibility(View.INVISIBLE);

		if (isUsePicList(pe)) {
			viewphoto.setImageBitmap(null);
			viewphoto.setVisibility(View.INVISIBLE);
			
			viewlist.setVisibility(View.VISIBLE);
			// The item is added for every page, but data is requested only for the current one.
			// Neighbours request theirs in onPageSelected.
			picadapter.addItem(pe);
			if (curpage == position) {
				picadapter.requestData();
			}
			picadapter.notifyDataSetChanged();
			viewlist.setSelection(0);
			bar.setVisibility(View.INVISIBLE);
		}
		else {
			viewphoto.setVisibility(View.VISIBLE);
			viewlist.setVisibility(View.INVISIBLE);

			bar.setVisibility(View.VISIBLE);
			// Empties the slot's list so the previous item's pictures are not kept while the photo
			// view is shown.
			picadapter.clearAll();
			picadapter.notifyDataSetChanged();

			viewphoto.SetProgressBar(bar);

			viewphoto.setImageBitmap(null);

			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().getStatusHeight();
			}
			int offset = ScreenUtility.dip2px(44.0f) - 10;
			viewphoto.SetHPadding(offset);

			// Only the current page loads its URL. Neighbour photo views stay blank until
			// selected.
			if (curpage == position) {
				viewphoto.setImageUri(strUrl, null);
			}
		}

		m_imgWorker.loadImage("", pe.userpic, viewuserface);

		TextView viewuser = (TextView) pageview.findViewById(R.id.username);
		viewuser.setText(pe.username + " " + pe.uploadtime);

		TextView viewcontent = (TextView) pageview.findViewById(R.id.contentview);
		viewcontent.setText(pe.usercontent);
		
        ImageView viewflowerAnim = (ImageView) pageview
                .findViewById(R.id.floweranim);
        viewflowerAnim.setVisibility(View.INVISIBLE);
        
        View viewflowerpanel = pageview.findViewById(R.id.flowerpanel);
        viewflowerpanel.setTag(pe);
        viewflowerpanel.setOnClickListener(itemClickListener);
        viewflowerpanel.setVisibility(View.VISIBLE);

		ImageView viewflower = (ImageView) pageview.findViewById(R.id.flower);
		boolean bliked = PicLikeMgr.getInst().isPicLiked(pe.id);
		if (bliked) {
			viewflower.setImageResource(R.drawable.flower_redgray);
		} else {
			viewflower.setImageResource(R.drawable.flower_gray);
		}
		TextView viewfnum = (TextView) pageview.findViewById(R.id.flowernum);
		viewfnum.setText("" + pe.prefer);

		viewuserlayer.setOnClickListener(itemClickListener);

		pageview.findViewById(R.id.returnbtn).setOnClickListener(itemClickListener);

		View viewshare = pageview.findViewById(R.id.sharebtn);
		// Tagged with the position rather than the item, so the share handler can find both the
		// item and its slot's list adapter.
		viewshare.setTag(position);
		viewshare.setOnClickListener(itemClickListener);
		viewshare.setVisibility(View.VISIBLE);

		// Admins see username and time joined by an underscore, plus delete and safe buttons and a
		// status label.
		if (ModMgr.getUserMgr().getAdminType() > 0) {
			viewuser.setText(pe.username + "_" + pe.uploadtime);

			View viewDel = pageview.findViewById(R.id.picdel);
			viewDel.setVisibility(View.VISIBLE);
			viewDel.setTag(pe);
			viewDel.setOnClickListener(itemClickListener);

			View viewSafe = pageview.findViewById(R.id.picsafe);
			viewSafe.setVisibility(View.VISIBLE);
			viewSafe.setTag(pe);
			viewSafe.setOnClickListener(itemClickListener);

			TextView viewstat = (TextView) pageview.findViewById(R.id.picstat);
			viewstat.setVisibility(View.VISIBLE);

			// Status codes 1, 10 and 2 each get a label. Any other value shows the default label.
			String strstat = "未知";
			if (pe.stat == 1) {
				strstat = "删除";
			} else if (pe.stat == 10) {
				strstat = "安全";
			} else if (pe.stat == 2) {
				strstat = "下线";
			}

			viewstat.setText("状态：" + strstat);
		}

		return pageview;
	}

	/**
	 * Shows the overlay, then scales it from 1x to 2x around its centre while fading it out over
	 * 500 ms. The overlay must be made visible first because instantiateItem hides it.
	 */
	void sendFlowerAnim(ImageView flowerAnim) {
		flowerAnim.setVisibility(View.VISIBLE);
		AnimationSet animSet = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		animSet.setDuration(500);
		animSet.addAnimation(alpha);
		animSet.addAnimation(scale);
		flowerAnim.startAnimation(animSet);
	}

	/**
	 * Width is fixed and height keeps the aspect ratio. Base 720 with a 400x600 image gives
	 * 720*600/400 = 1080. A zero iWidth throws ArithmeticException. Layout params are replaced
	 * only when the size differs.
	 */
	private void updateImageLayout(View view, View imageView, int baseWidth,
			int topPadding, int iWidth, int iHeight) {
		int iTargetHeight = baseWidth * iHeight / iWidth;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params == null || params.height != iTargetHeight || params.width != baseWidth) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(baseWidth, iTargetHeight);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			imageView.setLayoutParams(lp);

		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the slot view that instantiateItem returns.
		return view == object;
	}

	/**
	 * One listener handles every button and branches on the view id. Tags hold the PicItem, except
	 * on the share button, whose tag is the position.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.userlayer) {
				PicItem pe = (PicItem) v.getTag();
				// Profiles do not open for ad items.
				if (pe.feedad != null) {
					return;
				}
				UserItem user = new UserItem();
				user.id = pe.userid;
				user.upic = pe.userpic;
				user.name = pe.username;
				SocialMgr.getInstance().showUserActivity(user);

			} else if (v.getId() == R.id.flowerpanel) {
				PicItem pe = (PicItem) v.getTag();
				int uid = ModMgr.getUserMgr().getUserID();
				// Users cannot send a flower to their own picture.
				if (uid == pe.userid) {
					BaseToast.show("自己不能给自己送花哦");
					return;
				}

				boolean bLiked = PicLikeMgr.getInst().isPicLiked(pe.id);
				if (bLiked) {
					BaseToast.show("您已送过花了");
				} else {
					// The clicked view is the flower panel, so its icon, overlay and count are
					// looked up inside it.
					ImageView viewflower = (ImageView) v.findViewById(R.id.flower);
					ImageView viewflowerAnim = (ImageView) v
							.findViewById(R.id.floweranim);
					viewflower.setImageResource(R.drawable.flower_redgray);
					sendFlowerAnim(viewflowerAnim);

					TextView viewfnum = (TextView) v.findViewById(R.id.flowernum);
					// Shows pe.prefer + 1. pe.prefer itself is not changed here.
					viewfnum.setText("" + (pe.prefer + 1));

					PicLikeMgr.getInst().postLike(pe, null);
				}

			} else if (v.getId() == R.id.returnbtn) {
				delegate.onclose();

			} else if (v.getId() == R.id.sharebtn) {
				int index = (Integer) v.getTag();
				PicItem pe = response.funnyPicList.get(index);

				PicMoreDialog picshare = new PicMoreDialog(basecontext);
				picshare.setPic(pe);

				if (pe.childnum > 0) {

					// Multi-part items also pass the pictures already loaded into that page's list
					// adapter, found through the same slot index.
					picshare.setPicArrs(arrAdapter[index % PageNum].getArrItems());
				}

				picshare.show();

			} else if (v.getId() == R.id.picdel) {

				PicItem pe = (PicItem) v.getTag();

				AdminMgr.getInstance().deletePic(pe, v.getContext());

			}else if(v.getId() == R.id.adbtn){

				PicItem pe = (PicItem) v.getTag();
				if(pe.feedad != null ){
					FeedAD ad = (FeedAD) pe.feedad;
					ad.onClick(v);
				}
			}
			else if (v.getId() == R.id.picsafe) {
				PicItem pe = (PicItem) v.getTag();

				AdminMgr.getInstance().setSafePic(pe, v.getContext());
			}
		}
	};

	/**
	 * Runs only when the preview feed ad is enabled. It passes the list, the item type, and the
	 * current and start positions to LocalADMgr.
	 */
	void initAdView() {
		if (LocalADMgr.getInstance().showPicPreviewFeedAd()) {
			LocalADMgr.getInstance().addFullToListFrompPos(response.funnyPicList,
					PicItem.class, curpage, startPos);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Skips positions outside the list.
		if (position < response.funnyPicList.size()) {
			curpage = position;
			PicItem pe = response.funnyPicList.get(curpage);
			delegate.selectpage(pe, curpage, response.funnyPicList.size());

			int preStart = LocalADMgr.getInstance().getPicPreviewStartPos();
			// Triggers ad insertion when the distance from startPos reaches the configured start
			// minus one. With start 5 and preStart 3, this fires at page 7.
			if (curpage - startPos == preStart - 1) {
				initAdView();
				notifyDataSetChanged();
			}
			
				UmengEventTracker.trackPicPreview(pe);
			
			
			// The selected slot loads real content: its URL, or list data for list-style items.
			// The other two slots get defaulturl, which replaces whatever their photo views
			// showed.
			for( int i = 0; i < PageNum; i++){

				MyPhotoView viewphoto = (MyPhotoView) arrPageViews[i]
						.findViewById(R.id.photoview);

				if(i == curpage%PageNum){
					
					if(!isUsePicList(pe)){
						viewphoto.setImageUri(pe.url, null);	
					}
					else{
						arrAdapter[i].requestData();	
					}
				}
				else{
					viewphoto.setImageUri(defaulturl, null);
				}

			}

				
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * The number of getItemPosition calls still to be answered with POSITION_NONE.
	 */
	private int mChildCount = 0;

	@Override
	public void notifyDataSetChanged() {
		// Records the count so the following getItemPosition calls report POSITION_NONE. This
		// makes the pager re-instantiate its pages instead of keeping the cached views.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Once the counter reaches zero, the default answer applies again.
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

}
