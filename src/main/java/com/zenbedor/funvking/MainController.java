/*
 * Drives the main screen of an Activity: a tab bar whose tabs each host one fragment, plus header
 * controls, a banner ad, badges and a music panel. onCreate picks the five-tab list, or the
 * three-tab list when LocalADMgr reports delayed ads. It then adds the tabs, selects tab 0,
 * creates one fragment per tab in a single transaction and attaches three message observers, which
 * onDestroy detaches. Tab index i is used directly as an index into frags, so the active
 * FragmentInfo list and the fragment array must stay the same length and order.
 */
package com.zenbedor.funvking;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.AdViewListener;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.ui.comic.ComicIndicatorFragment;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.fragment.ViewController;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.novel.NovelIndicatorFragment;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.setting.SettingFragment;
import com.zenbedor.ui.social.SocialFragment;
import com.zenbedor.ui.social.VipRankTipFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * ViewController supplies mainActivity and the pause/resume hooks overridden below; the controller
 * registers itself as the user-manager observer in onCreate.
 */
public class MainController extends ViewController implements
		IUserMgrObserver {
	private TabHost m_tabHost;

	public MainController(Activity activity) {
		super(activity);

	}

	/**
	 * Describes one tab: the name passed to BaseImageView.setStatusImage, the TabHost tab ID, the
	 * content view that holds the fragment, the fragment class, the transaction tag and the header
	 * title.
	 */
	class FragmentInfo {
		public FragmentInfo(String strTabName, String strTabID, int iViewID,
				Class fragmentClass, String strTag,
				String strTitle) {
			this.strTabName = strTabName;
			this.strTabID = strTabID;
			this.iViewID = iViewID;
			this.fragmentClass = fragmentClass;
			this.strTag = strTag;
			this.strTitle=strTitle;
		}

		public Class fragmentClass;
		public String strTabName;
		public String strTabID;
		public String strTitle;
		public int iViewID;
		public String strTag;

		/**
		 * Calls the class's public no-argument constructor by reflection; the cast sits inside the
		 * try, so any failure, a failed cast included, prints a stack trace and returns null.
		 */
		public BaseFragment createFragment() {
			BaseFragment fg = null;
			try {
				fg = (BaseFragment) fragmentClass.getConstructor().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return fg;
		}
	}

	/**
	 * The order of entries fixes each tab's index, which is saved to config on tab change and used
	 * to index frags.
	 */
	private FragmentInfo[] m_fragmentInfo = new FragmentInfo[] {
			new FragmentInfo("pic", "tab0", 
					R.id.tabview1, CPIndicatorFragment.class,
					"CPIndicatorFragment","腐图"),
			new FragmentInfo("comic", "tab1",
					 R.id.tabview2, ComicIndicatorFragment.class,
					"ComicIndicatorFragment","腐漫"),
			new FragmentInfo("feed", "tab2", 
					R.id.tabview3, SocialFragment.class,
					"SocialFragment","日常"), 
			new FragmentInfo("novel", "tab3",
					R.id.tabview4, NovelIndicatorFragment.class,
					"NovelIndicatorFragment","腐文"),

			new FragmentInfo("fav", "tab4", 
					R.id.tabview5, SettingFragment.class,
					"SettingFragment","设置"), };
	
	/**
	 * Matching entries keep the same tab IDs and view IDs as in the full list, so the IDs here run
	 * tab0, tab3, tab4 and are not contiguous.
	 */
	private FragmentInfo[] m_delayfragmentInfo = new FragmentInfo[] {
			new FragmentInfo("pic", "tab0",
					R.id.tabview1, CPIndicatorFragment.class,
					"CPIndicatorFragment","腐图"),
			new FragmentInfo("novel", "tab3",
					R.id.tabview4, NovelIndicatorFragment.class,
					"NovelIndicatorFragment","腐文"),
			new FragmentInfo("fav", "tab4",
					R.id.tabview5, SettingFragment.class,
					"SettingFragment","设置"), };
	/**
	 * Both arrays are sized when the fields are initialised; onCreate swaps list and array
	 * together, so their lengths still match after the swap.
	 */
	private BaseFragment[] frags= new BaseFragment[m_fragmentInfo.length];
	private BaseFragment[] fragsDelay= new BaseFragment[m_delayfragmentInfo.length];

	private View getTabView() {
		return View.inflate(mainActivity, R.layout.tabbtn, null);
	}
	ImageWorker m_imgWorker;
	@Override
	public void onCreate() {
		// The 200x200 worker is used only to load the music cover in setPlayStatus.
		m_imgWorker = new ImageWorker(mainActivity, 200, 200);
		// The swap must come before the tab loop and the listener, because both read
		// m_fragmentInfo.
		if (LocalADMgr.getInstance().isDelayShowAD()) {
			m_fragmentInfo = m_delayfragmentInfo;
			frags = fragsDelay;
		}
		m_tabHost = (TabHost) mainActivity
				.findViewById(R.id.myTabHost);
		LogMgr.d("MainController", "onCreate");
		// A TabHost that is looked up by view ID needs setup() before addTab can be called.
		m_tabHost.setup();

		// add tab
		for (int i = 0; i < m_fragmentInfo.length; i++) {
			View tab = getTabView();
			BaseImageView iv=(BaseImageView) tab.findViewById(R.id.tip_image);
			iv.setStatusImage(m_fragmentInfo[i].strTabName,mainActivity);
			TabHost.TabSpec ts = m_tabHost.newTabSpec(
					m_fragmentInfo[i].strTabID)
.setIndicator(tab)
					.setContent(m_fragmentInfo[i].iViewID);
			m_tabHost.addTab(ts);
		}
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Maps the tab ID string back to a list index; for example, "tab3" gives i=1 in
				// the delayed list but i=3 in the full list.
				for (int i = 0; i < m_fragmentInfo.length; i++) {
					if (tabId.contentEquals(m_fragmentInfo[i].strTabID)) {
						// frags is filled only by the transaction loop below, so a tab change
						// fired before that loop runs finds null and is neither saved nor resumed.
						if (frags[i] != null) {
							ConfMgr.setIntValue("appconfig", "maintab", i, false);
							frags[i].Resume();
							// The settings tab is the last one in both lists: index 4 of five, or
							// index 2 of the three-entry delayed list.
							if(i==m_fragmentInfo.length-1){
								mainActivity.findViewById(R.id.maintab_tips).setVisibility(View.INVISIBLE);
							}
						}
						break;
					}
				}
			}
		});
		// Runs before any fragment exists, so the listener's null check applies to this first
		// selection.
		setCurrentTab(0);

		FragmentTransaction ft = ((FragmentActivity)mainActivity).getSupportFragmentManager()
				.beginTransaction();
		// All fragments are added up front, each into its own tab's content view, and one commit
		// covers them all; commitAllowingStateLoss lets the commit run even after the activity has
		// saved its state.
		for (int i = 0; i < m_fragmentInfo.length; i++) {
			frags[i] = m_fragmentInfo[i].createFragment();
			ft.add(m_fragmentInfo[i].iViewID, frags[i],
					m_fragmentInfo[i].strTag);
		}
		ft.setTransition(0);
		ft.commitAllowingStateLoss();
		TextView login = (TextView) mainActivity
				.findViewById(R.id.feedback);
		// Shows the user picture or the login text, depending on the login state when the screen
		// is built.
		setLoginStatus(ModMgr.getUserMgr().isLogin());
		login.setOnClickListener(listener);
		ImageView userface = (ImageView) mainActivity
				.findViewById(R.id.userface);
		userface.setOnClickListener(listener);
		
		EditText search = (EditText) mainActivity
				.findViewById(R.id.search_bar_et);
		// Keeping the field unfocusable stops a tap from raising the keyboard; touchListener opens
		// the search page instead.
		search.setFocusable(false);
		search.setOnTouchListener(touchListener);
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_USERMGR, this);
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_NEWTAG, newob);
		ModMgr.getListMgr();
		if(LocalADMgr.getInstance().bVipSection){
			FavoriteMgr.getInstance().updateVipSection();
		}
		// This view is always shown here; only IUserMgrObserver_RemoveAd(true) hides it.
		View view=mainActivity.findViewById(R.id.baoxiang);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(listener);
		initBDBanner(mainActivity.findViewById(R.id.root_frame));
		// A user who is already logged in gets the same favorites refresh and admin check that
		// IUserMgrObserver_LoginSuccess runs.
		if(ModMgr.getUserMgr().isLogin()){
			FavoriteMgr.getInstance().updateFavoriteComic();
			ModMgr.getUserMgr().checkAdmin();
		}
		playmusicpanel = mainActivity
				.findViewById(R.id.musicplaypanel);
		playmusicpanel.setOnClickListener(listener);
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_MUSIC, mob);
		
		// If music is already playing when the screen is built, the panel is shown now rather than
		// waiting for the next PlayStart message.
		if(MusicControl.getInstance().isPlaying()){
			setPlayStatus(true);
			
		}
		
	}
	/**
	 * Set on the first ad shown; after that a failed ad no longer hides the container, so a banner
	 * that has shown once keeps its space.
	 */
	boolean binitbanner=false;
	/**
	 * Returns at once when the main banner is disabled; otherwise it adds the ad view to the
	 * banner_ad container and hides that container on failure unless an ad has already shown.
	 */
	void initBDBanner( View v){
		if(LocalADMgr.getInstance().isShowMainBanner()==false)
			return;
		final RelativeLayout adview= (RelativeLayout) v.findViewById(R.id.banner_ad);
		AdView adBanner=new AdView(MainActivity.getInstance(),LocalADMgr.BD_BANNER_ID);
		adBanner.setListener(new AdViewListener() {
			
			@Override
			public void onAdSwitch() {}
			
			@Override
			public void onAdShow(JSONObject arg0) {
				binitbanner=true;
			}
			
			@Override
			public void onAdReady(AdView arg0) {
				
			}
			
			@Override
			public void onAdFailed(String arg0) {
				if(!binitbanner){
					adview.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onAdClose(JSONObject arg0) {
				
			}
			
			@Override
			public void onAdClick(JSONObject arg0) {
				MobclickAgent.onEvent(App.getInstance(), "onBannerClick");
			}
		});
		if(adBanner!=null){
			adview.setVisibility(View.VISIBLE);
		// The banner's height is width/6.4: a width of 1080 gives 168.75, rounded to 169, and an
		// unknown width of 0 falls back to 480, giving 75.
		int width=DeviceInfo.WIDTH==0?480:DeviceInfo.WIDTH;
		adview.addView(adBanner, new RelativeLayout.LayoutParams(width,Math.round(width/6.4f)));
		}
	}

	/**
	 * Consumes every event on the search bar by returning true; events on any other view return
	 * false and are left to other handlers.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v != null&&v.getId()==R.id.search_bar_et) {
				// one touch is a down, moves and an up: only the down opens the page
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					SearchOtherFragment sv=SearchOtherFragment.newInstance(null, 0);
					FragmentControl.getInstance().showMainFrag(sv, "SearchOtherFragment");
				}
				return true;
			}

			return false;
		}
	};
	/**
	 * One click handler serves four views and picks its action by view ID.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.feedback) {
				ModMgr.getUserMgr().Login(mainActivity);
			} else if (view.getId() == R.id.userface) {
				// admin type 2 toggles the tip mode instead of opening the profile
				if(ModMgr.getUserMgr().getAdminType()==2){
					if(AppInfo.ISFORTIP=="0")
						AppInfo.ISFORTIP="1";
					else AppInfo.ISFORTIP="0";
					UrlManagerUtils.tag_added=null;BaseToast.show(AppInfo.ISFORTIP);
					return;
				}
				// The new-fans badge is hidden as soon as the profile is opened.
				TextView newtag=(TextView)mainActivity.findViewById(R.id.newfans);
				newtag.setVisibility(View.INVISIBLE);
				SocialMgr.getInstance().showUserActivity(
						ModMgr.getUserMgr().getUserItem());
			}else if(view.getId()==R.id.baoxiang){
				VipRankTipFragment fragment=new VipRankTipFragment();
				FragmentControl.getInstance().showMainFrag(fragment, "VipRankTipFragment");
			}else if(view.getId()==R.id.musicplaypanel){
				Intent i=new Intent(mainActivity,MusicPlayActivity.class);
				mainActivity.startActivity(i);
			}
		}
	};
	private View playmusicpanel;
	private boolean bshowmusicplay;
	private ObjectAnimator animator;
	/**
	 * The fan count goes into the newfans text; the other four callbacks only show the shared
	 * maintab_tips dot. None of them hides anything: the dot is cleared by selecting the settings
	 * tab, and the count by clicking the user picture.
	 */
	NewTagObserver newob = new NewTagObserver() {

		@Override
		public void INewTagObserver_UpdateNewFans(int newFans) {
			// A zero or negative count leaves the badge as it is.
			if (newFans > 0) {
				TextView newtag=(TextView)mainActivity.findViewById(R.id.newfans);
				newtag.setText(newFans+"");
				newtag.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void INewTagObserver_UpdateComicOver(boolean newtag) {
			View vnew = mainActivity.findViewById(R.id.maintab_tips);
			if (newtag) {
				vnew.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void INewTagObserver_UpdateMessage(int newmsg) {
			View vnew = mainActivity.findViewById(R.id.maintab_tips);
			if (newmsg > 0) {
				vnew.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void INewTagObserver_UpdateCommentLikeAdd(int num) {
			View vnew = mainActivity.findViewById(R.id.maintab_tips);
			if (num > 0) {
				vnew.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void INewTagObserver_ScoreChange(int score) {
			View vnew = mainActivity.findViewById(R.id.maintab_tips);
			if (score > 0) {
				vnew.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * Detaches the three observers attached in onCreate, so the message manager stops calling into
	 * this controller after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_USERMGR, this);

		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_NEWTAG, newob);
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_MUSIC, mob);
	}

	@Override
	protected void pause() {
		// Forwards pause only to the fragment of the visible tab; the bound check keeps the index
		// within frags.
		int currtab = m_tabHost.getCurrentTab();
		if (currtab < m_fragmentInfo.length)
			frags[currtab].onPause();
	};

	@Override
	protected void resume() {
		int currtab = m_tabHost.getCurrentTab();
		if (currtab < m_fragmentInfo.length)
			frags[currtab].onResume();
	};

	/**
	 * Fetches the user picture asynchronously. On success it decodes the cached file into
	 * userface, shows it and hides the login text, which is the reverse of setLoginStatus(false).
	 */
	void getUserPic() {
		SmallPicCacheMgr.asynGetPic(
				ModMgr.getUserMgr().getUserPicUrl(),
				new SmallPicCacheMgr.ISmallPicCacheListener() {

					@Override
					public void onGetPicFinish(boolean bsuc, String url,
							String localPath, Object objParam, Bitmap pic) {
						// The callback can arrive later, so the activity reference is checked
						// before any views are touched.
						if (bsuc && mainActivity != null) {
							Bitmap img = null;
							img = BitmapFactory.decodeFile(localPath);

							ImageView userface = (ImageView) mainActivity
									.findViewById(R.id.userface);
							userface.setImageBitmap(img);
							userface.setVisibility(View.VISIBLE);
							mainActivity.findViewById(R.id.feedback)
									.setVisibility(View.INVISIBLE);
						}
					}
				}, null, true, null);

	}

	/**
	 * The user picture and the login text share one header spot, and exactly one of them is
	 * visible; the logged-in case completes only when getUserPic's callback succeeds.
	 */
	void setLoginStatus(boolean bLogin) {
		if (bLogin) {
			getUserPic();
		} else {
			ImageView userface = (ImageView) mainActivity
					.findViewById(R.id.userface);
			userface.setVisibility(View.INVISIBLE);
			mainActivity.findViewById(R.id.feedback).setVisibility(
					View.VISIBLE);
		}
	}

	public void setCurrentTab(int tabIndex) {
		m_tabHost.setCurrentTab(tabIndex);
	}

	/**
	 * Always returns null.
	 */
	public Fragment getCurFrag() {
		return null;
	}

	/**
	 * Indexes the active list, so with the delayed list index 2 gives the settings title.
	 */
	public void changeTitle(int nTabIndex) {
		TextView tt=(TextView) mainActivity.findViewById(R.id.headtitle);		
		tt.setText(m_fragmentInfo[nTabIndex].strTitle);
	}

	@Override
	public void IUserMgrObserver_AutoLoginSuccess() {

	}

	/**
	 * After the toast, runs the same refresh sequence that onCreate runs for a user who is already
	 * logged in.
	 */
	@Override
	public void IUserMgrObserver_LoginSuccess() {
		BaseToast.show("登录成功");
		setLoginStatus(true);
		FavoriteMgr.getInstance().updateFavoriteComic();
		ModMgr.getUserMgr().checkAdmin();

	}

	@Override
	public void IUserMgrObserver_LoginFailed() {
		BaseToast.show("登录失败");
		setLoginStatus(false);
	}

	@Override
	public void IUserMgrObserver_RefreshInfo() {
		getUserPic();

	}

	@Override
	public void IUserMgrObserver_LoginOut() {
		setLoginStatus(false);
		FavoriteMgr.getInstance().userLogout();
	}

	@Override
	public void IUserMgrObserver_RemoveAd(boolean badremove) {
		if(badremove){
			mainActivity.findViewById(R.id.baoxiang).setVisibility(View.GONE);
			
		}
		
	}

	@Override
	public void IUserMgrObserver_OpenVip(int level) {
		
	}
    /**
     * When true, shows the panel, loads the cover and spins it; when false, only pauses the spin.
     * One turn takes 4000 ms at linear speed, which is 90 degrees per second, repeating without
     * end. The animator is created once and bound to that cover view; later calls only resume it.
     * pause and resume exist from KitKat on, so on older releases the spin never pauses.
     */
    void setPlayStatus(boolean bplay){
    	if(bplay){
    		MusicItem mi=MusicControl.getInstance().getPlayMusic();
    		// With no current item the panel stays as it is and the animation is left untouched.
    		if(mi==null) return ;
    		playmusicpanel.setVisibility(View.VISIBLE);
    		ImageView cover=(ImageView) playmusicpanel.findViewById(R.id.cover);
    		bshowmusicplay=true;
    		m_imgWorker.loadImage("", mi.thumb, cover);
    		if(animator==null){
    		animator=ObjectAnimator.ofFloat(cover, "rotation", 0f,360f);
    		animator.setDuration(4000);
    		animator.setInterpolator(new LinearInterpolator());
    		animator.setRepeatCount(ValueAnimator.INFINITE);
    		animator.setRepeatMode(ValueAnimator.RESTART);
    		animator.start();
    		}
    		
    		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT&&animator!=null){
    			animator.resume();
    		}
    	}else{
    		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT&&animator!=null){
    			animator.pause();
    		}
    	}
    }
    /**
     * PlayStart shows the panel; PlayPause hands its flag straight to setPlayStatus.
     */
    MusicObserver mob=new MusicObserver() {
		
		@Override
		public void IMusicObserver_PlayStart() {
			setPlayStatus(true);
		}
		
		@Override
		public void IMusicObserver_PlayPause(boolean bPause) {
			setPlayStatus(bPause);
		}
	};
}
