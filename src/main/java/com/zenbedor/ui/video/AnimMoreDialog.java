/*
 * Shows a full-width action sheet, anchored to the bottom, for one video: save, delete, report, a
 * comment-subtitle toggle, a background-play toggle, and setting the video as a live wallpaper.
 * setAnim must be called before showing, because every action reads curAnimitem and setAnim
 * decides whether the delete row is visible. All rows, plus the mute button in the wallpaper
 * dialog, share one click listener that dispatches by view id. The wallpaper path runs
 * setWallPaperClick, then wallpaperListener on confirm, then setWallPaper, which downloads the
 * file and points the wallpaper settings at it.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.wallpaper.LiveWallpaperService;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;
import java.util.ArrayList;

/*
 * 更多按钮弹出的对话框：保存视频、举报、评论字幕、后台播放、设置动态壁纸
 * 
 */
public class AnimMoreDialog extends Dialog
{
	
	protected Window	window	= null;
	// 上下文环境
	protected Activity	mContext;
	VideoItem curAnimitem;
	ArrayList<VideoItem> arrAnim= new ArrayList<VideoItem>();
	
	public AnimMoreDialog(Activity context, int theme) {
		super(context, theme);
		mContext= context;
		initDialog();
	}
	
	public AnimMoreDialog(Activity context)
	{
		this(context, R.style.action_dialog_fullscreen);
	}
	
	public void setAnim(VideoItem item){
		curAnimitem= item;
		// 删除: the uploader or admin type 2 (AnimLikeMgr.deleteAnim's own rule)
		findViewById(R.id.delpanel).setVisibility(ModMgr.getUserMgr().getAdminType() == 2
				|| ModMgr.getUserMgr().getUserID() == item.uid ? View.VISIBLE : View.GONE);
	}
	@Override
	public void show()
	{
		// The animation style is set on each show and dismiss, so the same style applies whichever
		// path opens or closes the dialog.
		window= getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}
	
	@Override
	public void dismiss(){
		window= getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
	}
	// 初始化
	private void initDialog()
	{
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.anim_more_dialog);
		setCanceledOnTouchOutside(true);
		Window window= getWindow();
		// Full width and wrap height, anchored to the bottom edge of the screen.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wl= window.getAttributes();
		wl.gravity= Gravity.BOTTOM;
		window.setAttributes(wl);
		
		TextView btn1= (TextView) findViewById(R.id.hotcomment_tv);
		// The labels reflect the state of the two toggles when the dialog is constructed.
		if(AnimHotCommentMgr.getInstance().isShowHotComment()){
			btn1.setText("关闭评论字幕");
		}else{
			btn1.setText("打开评论字幕");
		}
		btn1= (TextView) findViewById(R.id.playbackground);
		if(VideoControl.getInstance().isPlayBackgroud()){
			btn1.setText("关闭后台播放");
		}else{
			btn1.setText("后台播放");
		}
		
		findViewById(R.id.cancelpanel).setOnClickListener(onclick);
		findViewById(R.id.savepanel).setOnClickListener(onclick);
		findViewById(R.id.reportpanel).setOnClickListener(onclick);
		findViewById(R.id.hotcommentpanel).setOnClickListener(onclick);
		findViewById(R.id.playbackgroundpanel).setOnClickListener(onclick);
		findViewById(R.id.wallpanel).setOnClickListener(onclick);
		findViewById(R.id.delpanel).setOnClickListener(onclick);
	}
	
	// 点击事件
	View.OnClickListener	onclick	= new View.OnClickListener() {
								
								@Override
								public void onClick(View v)
								{
									if(v.getId() == R.id.savepanel)
									{
										// Saving needs vipStatus 1 or a positive admin type; other
										// users get an offer dialog whose positive button runs
										// mLsn1. The sheet is dismissed in both cases.
										if(ModMgr.getUserMgr().vipStatus() != 1 && ModMgr.getUserMgr().getAdminType() <= 0)
										{
											new AlertDialog.Builder(mContext).setMessage("保存视频是VIP功能,你是否要开通会员").setPositiveButton("开通会员",
												mLsn1).setNegativeButton("取消", null).show();
										}
										else{
											AnimLikeMgr.getInst().saveAnim(curAnimitem,mContext);
										}
										dismiss();
									}else if(v.getId() == R.id.delpanel)
									{
										AnimLikeMgr.getInst().deleteAnim(curAnimitem);
										dismiss();
									}else if(v.getId() == R.id.cancelpanel)
									{
										dismiss();
									}
									else if(v.getId() == R.id.reportpanel)
									{
										ReportMgr.getInst().reportAnim(curAnimitem, mContext);
										dismiss();
									}else if(v.getId() == R.id.hotcommentpanel){
										// These toggles leave the sheet open and change the label
										// to match the new state.
										TextView tv= (TextView) findViewById(R.id.hotcomment_tv);
										if(AnimHotCommentMgr.getInstance().isShowHotComment()){
											AnimHotCommentMgr.getInstance().showHotComment(false);
											tv.setText("打开视频评论");
										}else{
											AnimHotCommentMgr.getInstance().showHotComment(true);
											tv.setText("关闭视频评论");
										}
									}else if(v.getId() == R.id.playbackgroundpanel){
										TextView tv= (TextView) findViewById(R.id.playbackground);
										// The state is read before flipping it, so turning
										// background play on shows the label for switching it off.
										boolean playbackgroundstate= VideoControl.getInstance().isPlayBackgroud();
										VideoControl.getInstance().setPlayBackgroud(!playbackgroundstate);
										if(!playbackgroundstate){
											tv.setText("关闭后台播放");
										}else{
											tv.setText("后台播放");
										}
									}else if(v.getId() == R.id.wallpanel)
									{
										setWallPaperClick();
										dismiss();
									}else if(v.getId() == R.id.mutebtn)
									{
										// Selected means sound on. On first use after
										// firstwallpapermute is set, bSelect is forced to true, so
										// the button becomes selected and wp_mute is written as
										// "false". Later, a muted setting selects the button and
										// writes "false", and an unmuted one does the reverse.
										boolean bSelect= getMute();
										if(ConfMgr.getBoolValue("appconfig", "firstwallpapermute", true)){
											ConfMgr.setBoolValue("appconfig", "firstwallpapermute", false, false);
											bSelect= true;
										}
										v.setSelected(bSelect);
										WallpaperUtil.updateWallpaperSetting(mContext,
												"wp_mute", bSelect ? "false" : "true");
									}
								}
							};
	
	boolean	bInitMute	= false;
	
	DialogInterface.OnClickListener	wallpaperListener	= new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													// Confirm button of the wallpaper dialog: logs the
													// event and starts the download.
													UmengEventTracker.trackWallPaper(curAnimitem);
													setWallPaper();
												}
											};
	DialogInterface.OnClickListener	mLsn1	= new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													// A user who is not logged in is sent to login
													// first; a logged-in user goes to the VIP info
													// screen.
													if(!ModMgr.getUserMgr().isLogin())
													{
														ModMgr.getUserMgr().Login(mContext);
													}
													else
													{
														Intent intent= new Intent(mContext, VipInfoActivity.class);
														mContext.startActivity(intent);
													}
												}
											};
	
	void setWallPaperClick()
	{
		// Without storage permission it only requests it and returns.
		if ( !AppInfo.hasStoragePermissions(mContext)){
			AppInfo.requestStoragePermissions(mContext);
			return;
		}
		final LinearLayout layout;
		// 根据是否有静音处理
		LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout= (LinearLayout) inflater.inflate(R.layout.wallpaperdialog, null);
		AlertDialog.Builder builder= new AlertDialog.Builder(mContext).setView(layout).setTitle("将此视频设置为动态壁纸").setPositiveButton("设置",
				this.wallpaperListener).setNegativeButton("取消", null);
		View panel= layout.findViewById(R.id.mutepanel);
		TextView btn= (TextView) layout.findViewById(R.id.mutebtn);
		btn.setOnClickListener(onclick);
		boolean muted= true;
		// If the live wallpaper service is not running, the mute row is hidden, firstwallpapermute
		// is reset to true and the button starts as muted. Otherwise the first use also starts
		// muted, and later uses show the stored setting.
		if(!WallpaperUtil.isWallpaperServiceRunning(mContext, LiveWallpaperService.class.getName()))
		{
			panel.setVisibility(View.INVISIBLE);
			ConfMgr.setBoolValue("appconfig", "firstwallpapermute", true, false);
			muted= true;
			bInitMute= true;
		}
		else
		{
			if(ConfMgr.getBoolValue("appconfig", "firstwallpapermute", true)){
				muted= true;
			}else{
				muted= getMute();
			}
			bInitMute= false;
		}
		// The selected state is the inverse of muted, matching the mute click handler.
		btn.setSelected(!muted ? true : false);
		AlertDialog dialog= builder.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	// * 返回静音配置. false: 非静音; true: 静音.
	private boolean getMute()
	{
		// Only the exact string "true" counts as muted; a missing setting reads as not muted.
		return "true".equals(WallpaperUtil.getWallpaperSetting(mContext, "wp_mute"));
	}
	
	// 获得视频动态壁纸保存的路径
	public String getWallRestorePath(VideoItem item)
	{
		// The result is DCIM/wallpaper/<id>.mp4 on public external storage; the folder is created
		// on demand, so each call may touch the file system.
		String path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		StringBuilder builder= new StringBuilder();
		builder.append(path);
		builder.append(File.separator);
		builder.append("wallpaper");
		if(!KwFileUtils.isExist(builder.toString())){
			KwFileUtils.mkdir(builder.toString());
		}
		builder.append(File.separator).append(item.id).append(".mp4");
		return builder.toString();
	}
	// 设置视频动态壁纸
	public void setWallPaper()
	{
		KwFileUtils.getFileNameByPath(curAnimitem.url);
		final String url= curAnimitem.url;
		// Every download for a given id uses the same path, so repeated wallpaper saves of one
		// video target the same file.
		final String path= getWallRestorePath(curAnimitem);
		HttpSession session= new HttpSession();
		session.asyncDownload(url, path, new IHttpNotify() {

			@Override
			public void IHttpNotifyStart(HttpSession sh, int status, HttpResult result)
			{
			}

			@Override
			public void IHttpNotifyProgress(HttpSession sh, int ContentLength, int DeleteByteCount, byte[] readbuf,
					int DataSize)
			{
			}

			@Override
			public void IHttpNotifyFinish(HttpSession sh, HttpResult result)
			{
				// 保存到配置中
				WallpaperUtil.updateWallpaperSetting(mContext, "wp_data", path);
				// The preview is opened only when the wallpaper service is not already running;
				// the path is stored either way.
				if(!WallpaperUtil.isWallpaperServiceRunning(mContext, LiveWallpaperService.class.getName()))
				{
					WallpaperUtil.startWallpaperPreview(mContext, mContext.getPackageName(),
						LiveWallpaperService.class.getName());
				}
			}

			@Override
			public void IHttpNotifyFailed(HttpSession sh, HttpResult result)
			{
				// A failure only shows a toast, and wp_data keeps its earlier value.
				BaseToast.show("加载失败");
			}
		});
		
	}
}
