/*
 * Shows one locally stored novel as full-screen pages, with BookPageFactory laying out text and
 * PageWidget drawing and animating page turns. The novel is chosen by the "rid" intent extra,
 * looked up in the shared novel list, and its read position and file size are written back to that
 * list on pause and close. A tap in the screen's centre toggles the header and footer controls,
 * other touches and the volume keys turn pages, and the controls switch night mode, open a score
 * dialog or seek by percentage. Banner ads and a window-level night overlay are added on create
 * and released in onDestroy.
 */
package com.zenbedor.ui.novel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AdView;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.NovelList;
import com.zenbedor.umengkit.UmengEventTracker;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;

public class NovelReadActivity extends Activity {
	public static final String Tag = "NovelReadFragment";
	private PageWidget mPageWidget;
	private WindowManager.LayoutParams mNightViewParam;
	private WindowManager mWindowManager = null;
	private View mNightView = null;
	BookPageFactory pagefactory;
	NovelInfoItem novelItem;
	
	/**
	 * 0 until the last page is first reached, 1 once reached and the score dialog is still owed,
	 * -1 after the dialog has been shown by close.
	 */
	private int lastpagetip = 0;
	/**
	 * Set by a centre tap so the MOVE and UP events of that same gesture are swallowed instead of
	 * turning a page.
	 */
	private boolean btipClick = false;
	AdView adBDView;
	UnifiedBannerView adGDTView = null;

	private boolean bshowFloatView = true;
	
	/**
	 * Sets the app-wide flag and removes the overlay; nulling mNightView lets a later
	 * initNightView add a fresh one.
	 */
	public void ChangeToDay() {
		App.isNightMode = false;
		if (mNightView!=null&&mWindowManager!=null)
		{
			mWindowManager.removeView(mNightView);
			mNightView=null;
		}
	}
	public void ChangeToNight() {
		App.isNightMode = true;
		initNightView();
		mNightView.setBackgroundResource(R.color.night_mask);
	}
	/**
	 * The overlay is a separate application window that is not touchable or focusable, so touches
	 * pass through to the page below; it is created once and reused.
	 */
	private void initNightView() {
		if (mNightView!=null)
			return;
		mNightViewParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, //类型
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSPARENT
		);
		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		mNightView = new View(this);
		mWindowManager.addView(mNightView,mNightViewParam);
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novelread_fragment);
		mPageWidget = (PageWidget) findViewById(R.id.page);

		// The factory must be attached before getIntentData, because loadBook draws through both
		// pagefactory and mPageWidget.
		pagefactory = new BookPageFactory(DeviceInfo.WIDTH, DeviceInfo.HEIGHT,this);
		mPageWidget.setFactory(pagefactory);

		getIntentData(getIntent());
		TextView nightMode = (TextView)findViewById(R.id.nightMode);
		
		if (App.isNightMode) 
			nightMode.setText("白天");
		else
			nightMode.setText("夜晚");
		
		findViewById(R.id.btnback).setOnClickListener(clicklistener);
		((TextView)findViewById(R.id.score)).setOnClickListener(clicklistener);
		nightMode.setOnClickListener(clicklistener);

		SeekBar bar = (SeekBar)findViewById(R.id.readprogress);

		bar.setOnSeekBarChangeListener(seekbarlistener);

		UmengEventTracker.trackNovelOpen(novelItem);

		mPageWidget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (v==mPageWidget) {
					// Rest of a centre-tap gesture: ignore moves and clear the flag on release.
					if (e.getAction() == MotionEvent.ACTION_MOVE&&btipClick) {
						return true;
					}
					if (e.getAction()==MotionEvent.ACTION_UP&&btipClick)
					{
						btipClick=false;
						return true;
					}
					// The centre third of the screen toggles the controls; on a 1080x1920 screen
					// that is x between 360 and 720 and y between 640 and 1280.
					if (e.getAction()==MotionEvent.ACTION_DOWN
							&&e.getX()>DeviceInfo.WIDTH/3
							&&e.getX()<DeviceInfo.WIDTH*2/3
							&&e.getY()>DeviceInfo.HEIGHT/3
							&&e.getY()<DeviceInfo.HEIGHT*2/3) {
						showFloatView(!bshowFloatView);
						btipClick=true;
						return true;
					}

					// On release, calcCornerXY sets the drag direction that DragToRight reads, the
					// factory turns the page, and doTouchEvent still receives the event to run the
					// widget's animation.
					if (e.getAction() == MotionEvent.ACTION_UP) {
						mPageWidget.abortAnimation();
						mPageWidget.calcCornerXY(e.getX(), e.getY());

						if (mPageWidget.DragToRight()) {
							turnPrePage();
						}
						else{
							turnNextPage();
						}
					}

					return mPageWidget.doTouchEvent(e);
				} else {
					return false;
				}
			}
		});
		setFullScreen();
		showFloatView(false);
		if (App.isNightMode)
		{
			initNightView();
			mNightView.setBackgroundResource(R.color.night_mask);

		}
		// The tip flag is cleared right after the first showing, so the hint appears only once per
		// install of this config.
		if (ConfMgr.getBoolValue("appconfig","noveltip",true))
		{
			BaseToast.show("音量键也可以翻页哦");
			ConfMgr.setBoolValue("appconfig","noveltip",false,false);
			final View tipview = findViewById(R.id.noveltip);
			tipview.setVisibility(View.VISIBLE);

			tipview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					tipview.setVisibility(View.INVISIBLE);
					return false;
				}
			});
		}

		m_showAD  = LocalADMgr.getInstance().shouldShowReadNovelAD();

		if (m_showAD) {
			initAD();
		} else {
			RelativeLayout contentview = (RelativeLayout) findViewById(R.id.adpanel);
			contentview.setVisibility(View.GONE);
		}
	}

	KwTimer m_adChangeTimer;
	boolean m_showAD ;
	/**
	 * The Baidu banner is tried first when configured, then the GDT banner; the GDT result decides
	 * the panel's visibility and m_showAD.
	 */
	private void initAD() {
		if ( LocalADMgr.getInstance().isUseBaiduBanner())
			initBDAD();

		final RelativeLayout contentview = (RelativeLayout) findViewById(R.id.adpanel);
		final FrameLayout adcontent = (FrameLayout) findViewById(R.id.adcontent);

		contentview.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentview.setVisibility(View.GONE);
				adcontent.removeAllViews();
				if (adGDTView!=null)
					adGDTView.destroy();
				m_showAD=false;
			}
		});

		// When a banner exists it goes into adcontent sized by getUnifiedBannerLayoutParams; the
		// delete button hides the panel, empties it and destroys that banner.
		UnifiedBannerView ad = LocalADMgr.getInstance().getGDTBanner(this);
		if (ad!=null) {
			adGDTView = ad;
			contentview.setVisibility(View.VISIBLE);
			m_showAD=true;
			adcontent.addView(adGDTView, getUnifiedBannerLayoutParams());
		} else {
			m_showAD=false;
			contentview.setVisibility(View.GONE);
		}
	}

	private void initBDAD() {
		final RelativeLayout contentview = (RelativeLayout) findViewById(R.id.adpanel);
		final FrameLayout adcontent = (FrameLayout) findViewById(R.id.adcontent);

		contentview.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentview.setVisibility(View.GONE);
				adcontent.removeAllViews();
				if (adBDView!=null)
					adBDView.destroy();
				m_showAD=false;
			}
		});

		AdView ad = (AdView) LocalADMgr.getInstance().getBanner();
		if (ad!=null) {
			adBDView = ad;
			contentview.setVisibility(View.VISIBLE);
			m_showAD=true;
			adcontent.addView(ad, getUnifiedBannerLayoutParams());
		} else {
			m_showAD=false;
			contentview.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses 480 when DeviceInfo.WIDTH is 0 and keeps a 6.4:1 ratio, so a 1080 width gives a height
	 * of round(168.75) = 169.
	 */
	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
		int w = DeviceInfo.WIDTH!=0?DeviceInfo.WIDTH:480;
		return new FrameLayout.LayoutParams(w,
				Math.round(w / 6.4f));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reuses this activity and opens the book named by its "rid".
		getIntentData(intent);
	}

	/**
	 * Opens the file and draws the current page into the widget's canvas; on IOException the trace
	 * is printed and the page is left as it was.
	 */
	void loadBook() {
		if (novelItem!=null) {
			try {
				String path = novelItem.getNovelPath();
				pagefactory.openbook(path,novelItem);
				pagefactory.onPageDraw(mPageWidget.getCurPageCanvas());
				mPageWidget.postInvalidate();//如果在非UI主线程，使用
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void showFloatView(boolean bshow) {
		final View viewHeader = findViewById(R.id.header);
		final View viewFooter = findViewById(com.dl7.player.R.id.bottom);
		bshowFloatView = bshow;
		if (bshow)
		{
			if (null!=novelItem){
				// The position is refreshed from the factory first so the percentage is current;
				// for 37.46 the label reads "37.5%" while the bar is set to 37, since the cast
				// truncates.
				novelItem.readpos = pagefactory.getReadPos();
				SeekBar bar = (SeekBar)findViewById(R.id.readprogress);

				double p = novelItem.getReadPercent();
				DecimalFormat fnum = new DecimalFormat("#0.0");
				String n = fnum.format(p);
				n += "%";
				bar.setProgress((int)p);
				((TextView)findViewById(R.id.textprogress)).setText(n);
			}
			viewHeader.setVisibility(View.VISIBLE);
			viewFooter.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHeader.setVisibility(View.INVISIBLE);
			viewFooter.setVisibility(View.INVISIBLE);
		}
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int vid = v.getId();
			switch (vid) {
			case R.id.btnback:
				close();
				break;
			case R.id.nightMode:
				TextView tv = (TextView)v;
				// The label names the mode a tap will switch to, and MainActivity is switched
				// together with this activity so both agree with App.isNightMode.
				if (!App.isNightMode){
					tv.setText("白天");
					MainActivity.getInstance().ChangeToNight();
					ChangeToNight();
				} else
				{
					tv.setText("夜晚");
					MainActivity.getInstance().ChangeToDay();
					ChangeToDay();
				}
				break;
			case R.id.score:
				showScoreDialog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Kept across dialog openings within this activity, so the last choice is preselected next
	 * time.
	 */
	int scoreWhich = 2;

	/**
	 * Choice index i maps to score (i+1)*2, so 0 gives 2 and 4 gives 10. The default scoreWhich
	 * of 2 preselects 6 points.
	 */
	private final String[] items = { "2分（很差）", "4分（较差）", "6分（还行）","8分（推荐）", "10分（力荐）" };

	DialogInterface.OnClickListener onchoose = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			scoreWhich = whichButton;
		}
	};

	DialogInterface.OnClickListener scoreListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			int score = (scoreWhich+1)*2;
			UmengEventTracker.trackNovelScore(novelItem, score);
		}
	};
	DialogInterface.OnClickListener noScoreListener = new DialogInterface.OnClickListener() {
		// Declining to score still saves the position and leaves the reader.
		public void onClick(DialogInterface dialog, int whichButton) {
			savePos();
			finish();
		}
	};

	void showScoreDialog() {
		if (null==novelItem)
			return;
		String title = novelItem.title;
		new AlertDialog.Builder(this)
		.setTitle("给小说《" + title + "》打分：")
		.setSingleChoiceItems(items, scoreWhich, onchoose)
		.setNegativeButton("这次不打分", noScoreListener)
		.setPositiveButton("确定", scoreListener).show();
	}
	private SeekBar.OnSeekBarChangeListener seekbarlistener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only the label follows a drag; the page moves in onStopTrackingTouch.
			if (fromUser) {
				TextView tp = (TextView)findViewById(R.id.textprogress);
				String n = progress+"%";
				tp.setText(n);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar!=null) {
				int p = seekBar.getProgress();
				// Progress is a percentage, so 25 seeks to 0.25 of the book before the page is
				// redrawn.
				pagefactory.seekPos(p*1.0/100.0);
				pagefactory.onPageDraw(mPageWidget.getCurPageCanvas());
				mPageWidget.postInvalidate();

			}

		}
	};

	/**
	 * Hides the controls, advances, and at the last page tracks the finish only on the first
	 * arrival, shows a toast and skips the redraw.
	 */
	void turnNextPage() {
		showFloatView(false);
		try {
			pagefactory.nextPage();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (pagefactory.islastPage()) {
			if (lastpagetip == 0) {
				lastpagetip = 1;
				UmengEventTracker.trackNovelOver(novelItem);
			}
			BaseToast.show("已经是最后一页了");
			return;
		}

		pagefactory.onPageDraw(mPageWidget.getCurPageCanvas());
	}

	void turnPrePage(){
		showFloatView(false);
		try {
			pagefactory.prePage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Mirrors turnNextPage at the first page, without the tracking.
		if (pagefactory.isfirstPage()) {
			BaseToast.show("已经是第一页了");
			return;
		}
		pagefactory.onPageDraw(mPageWidget.getCurPageCanvas());
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			close();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// Key presses bypass the touch handler, so the widget is invalidated here to show the
			// new page.
			turnNextPage();
			mPageWidget.postInvalidate();
			return true;
		}
		else if (keyCode==KeyEvent.KEYCODE_VOLUME_UP)
		{
			turnPrePage();
			mPageWidget.postInvalidate();
			return true;
		}
		return false;
	}
	private void setFullScreen() {
		try{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		catch(Exception e){

		}
	}
	/**
	 * Clears the fullscreen and no-limits flags set for reading; any exception is swallowed.
	 */
	private void quitFullScreen() {
		try{
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &=
					(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		catch(Exception e){

		}
	}
	/**
	 * Records position and size on the list entry and marks it modified; runs on every pause, so
	 * leaving the screen in any way keeps the place.
	 */
	void savePos() {
		if (novelItem==null)
			return;
		novelItem.readpos = pagefactory.getReadPos();
		novelItem.filesize = pagefactory.getFileSize();
		ModMgr.getListMgr().getNovelList().setModify(novelItem);
	}

	@Override 
	public void onPause() {
		super.onPause();
		savePos();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override 
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adGDTView!=null)
			adGDTView.destroy();
		if (adBDView!=null)
			adBDView.destroy();
		// The night overlay goes with the reader; App.isNightMode stays for the next one.
		if (mNightView!=null&&mWindowManager!=null)
			mWindowManager.removeView(mNightView);
		quitFullScreen();
	}

	/**
	 * A probe item carrying only the id is matched with indexOfEx; id 0 is used when "rid" is
	 * absent, and if nothing matches, novelItem keeps its earlier value and no book loads.
	 */
	private void getIntentData(Intent intent) {
		if (null!=intent) {
			NovelInfoItem item = new NovelInfoItem();
			item.id =intent.getIntExtra("rid", 0);
			NovelList list = ModMgr.getListMgr().getNovelList();
			int nIndex = list.indexOfEx(item);
			if (-1!=nIndex)
			{
				novelItem = list.get(nIndex);
				loadBook();
			}
		}
	}
	public void close() {

		// The first close after reaching the end shows the score dialog instead of leaving;
		// setting -1 makes the next close save and finish.
		if (lastpagetip==1) {

			showScoreDialog();
			lastpagetip = -1;
		} else {
			
			savePos();
			finish();
		}
	}
	@Override
	protected void onStart() {
		MobclickAgent.onPageStart(Tag);
		super.onStart();
	}
	@Override
	protected void onStop() {
		MobclickAgent.onPageEnd(Tag);
		super.onStop();
	}
}
