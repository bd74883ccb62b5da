/*
 * Keeps a user's liked videos in two places: the shared anim list from ModMgr, capped near 1000
 * entries, and an in-memory list of ids already reported to the server. That id list is stored as
 * comma-separated text and loaded once, when the singleton is built. postLike adds a like locally
 * and remembers it in loganim; closeanim reports it to the server only if the closed video is
 * still that one, and a "success" reply logs and saves the id. The class also deletes videos on
 * the server, saves one video at a time through its own HTTP callbacks, and registers saved files
 * with the media store.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnimLikeMgr implements IHttpNotify
{
	/**
	 * Legacy like files read only by loadoldlikeAnim; FileName1 is tried first and FileName is the
	 * fallback.
	 */
	String	FileName1	= "animlikev1.bat";
	String	FileName	= "animlikev1.jpg";
	String	LogFileName	= "loganimlike.jpg";
	/**
	 * Video most recently liked through postLike; removelike and closeanim both clear it, so a
	 * server report goes out only when a like survives until the video is closed.
	 */
	VideoItem	loganim;
	
	private AnimLikeMgr()
	{
		loadAnimLikeArr();
	}
	private static AnimLikeMgr instance= new AnimLikeMgr();
	
	public static AnimLikeMgr getInst()
	{
		return instance;
	}
	/**
	 * Ids already reported to the server, oldest first; addAnimLikedLog keeps at most 1000, and
	 * isLogLiked checks this list before any report.
	 */
	private ArrayList<Integer> loglikeidarr= new ArrayList<Integer>();
	int modifynum= 0;
	
	public boolean isAnimLiked(VideoItem info)
	{
		AnimList list= ModMgr.getListMgr().getAnimList();
		return list.indexOfEx(info) != -1;
	}
	
	public boolean isLogLiked(VideoItem info)
	{
		return loglikeidarr.indexOf(info.id) != -1;
	}
	
	public void loadoldlikeAnim(Activity act)
	{
		// One-time import: the flag is set only after the file parses into a list, so a missing
		// file, a parse failure or an exception leaves it unset and the import runs again on the
		// next call.
		if(ConfMgr.getBoolValue("appconfig", "loadoldlikeanim", false)){
			return;
		}
		ArrayList<VideoItem> tmpanimlist= new ArrayList<VideoItem>();
		LogMgr.d("AnimLikeMgr", "start load anim like");
		try
		{
			String FILEpath= KwDirs.HOME_PATH + FileName;
			String FILEpath1= KwDirs.HOME_PATH + FileName1;
			if(!KwFileUtils.isExist(FILEpath1))
			{
				FILEpath1= FILEpath;
			}
			if(KwFileUtils.isExist(FILEpath1))
			{
				LogMgr.d("AnimLikeMgr", "file exist");
				String str= KwFileUtils.fileRead(FILEpath1);
				// An empty file is only logged; parsing still runs and a null result is handled
				// below.
				if(TextUtils.isEmpty(str))
				{
					LogMgr.d("AnimLikeMgr", "content is null");
				}
				ArrayList<String> arr= JsonUtils.jsonToList(str);
				if(arr == null)
				{
					LogMgr.d("AnimLikeMgr", "json decode fail");
				}
				if(arr != null)
				{
					for(String s1 : arr)
					{
						Map<String, String> map= JsonUtils.jsonToMap(s1);
						if(map != null)
						{
							VideoItem info= new VideoItem();
							info.id= StringUtils.String2Int(map.get("i"), 0);
							
							LogMgr.d("AnimLikeMgr", "item id:" + info.id);
							// Entries are skipped when the id is missing or non-numeric (parsed as
							// 0), already seen, or paired with an empty url, so the first entry
							// for each id wins.
							if(info.id == 0)
								continue;
							if(isExistVideo(tmpanimlist, info.id))
							{
								continue;
							}
							info.url= map.get("u");
							if(TextUtils.isEmpty(info.url))
								continue;
							
							// The thumbnail sits in a thumb folder beside the video with a .jpg
							// extension: "a/b/c.mp4" splits into "a/b" and "/c.mp4", drops the
							// extension to "/c", and yields "a/b/thumb/c.jpg".
							int lastindex= info.url.lastIndexOf('/');
							if(lastindex != -1)
							{
								String url= info.url.substring(0, lastindex);
								String file= info.url.substring(lastindex, info.url.length());
								int dot= file.lastIndexOf('.');
								file= (dot != -1 ? file.substring(0, dot) : file) + ".jpg";
								info.thumb= url + "/thumb" + file;
							}
							info.localvideo= true;
							
							tmpanimlist.add(info);
						}
					}
					if(tmpanimlist.size() > 0)
					{
						AnimList list= ModMgr.getListMgr().getAnimList();
						// Walks the imported items from last to first and adds only those not
						// already in the anim list.
						for(int i= tmpanimlist.size() - 1;i >= 0;i--)
						{
							VideoItem item= tmpanimlist.get(i);
							if(!isAnimLiked(item))
							{
								list.add(item);
							}
						}
					}
					ConfMgr.setBoolValue("appconfig", "loadoldlikeanim", true, false);
				}
			}
		}
		catch(Throwable e)
		{
			LogMgr.d("AnimLikeMgr", "exception:" + e.getMessage());
		}
	}
	
	/**
	 * Runs from the constructor, so loglikeidarr is filled before getInst returns; a read error is
	 * logged and the list keeps whatever was added so far.
	 */
	void loadAnimLikeArr()
	{
		LogMgr.d("AnimLikeMgr", "start load anim like");
		try
		{
			String path= KwDirs.getDir(9) + LogFileName;
			if(KwFileUtils.isExist(path))
			{
				String str= KwFileUtils.fileRead(path);
				String[] arr= StringUtils.split(str, ',');
				for(String s : arr)
				{
					int id= StringUtils.String2Int(s, 0);
					// Drops pieces parsed as 0, which covers an empty piece left by the leading
					// comma that saveAnimLikeArr writes.
					if(id != 0)
					{
						loglikeidarr.add(id);
					}
				}
			}
		}
		catch(Throwable e)
		{
			LogMgr.d("AnimLikeMgr", "exception:" + e.getMessage());
		}
	}
	
	public void saveAnimLikeArr()
	{
		String path= KwDirs.getDir(9) + LogFileName;
		int size= loglikeidarr.size();
		// Nothing is written when the list is empty, so an existing file keeps its old contents.
		if(size > 0)
		{
			StringBuilder build= new StringBuilder();
			for(int i: loglikeidarr)
			{
				// Each id is preceded by a comma, so ids 12 and 34 are stored as ",12,34".
				build.append(",");
				build.append(i);
			}
			KwFileUtils.writeFile(path, build.toString().getBytes());
		}
	}
	
	public boolean isExistVideo(ArrayList<VideoItem> tmpanimlist,int id)
	{
		for(VideoItem item: tmpanimlist)
		{
			if(item.id == id)
				return true;
		}
		return false;
	}
	
	public void addAnimLiked(VideoItem item)
	{
		AnimList list= ModMgr.getListMgr().getAnimList();
		// Trimming happens before the duplicate check: with 1000 entries the last one is removed,
		// leaving 999, and the add brings it back to 1000; if the item is already liked the list
		// stays at 999.
		if(list.size() > 999)
		{
			list.remove(list.size() - 1);
		}
		if(isAnimLiked(item))
		{
			return;
		}
		list.add(item);
	}
	
	public void addAnimLikedLog(VideoItem item)
	{
		// Drops the oldest id, so with 1000 ids the add leaves the count at 1000.
		if(loglikeidarr.size() > 999)
		{
			loglikeidarr.remove(0);
		}
		loglikeidarr.add(item.id);
	}
	
	public boolean removelike(VideoItem item)
	{
		// Clearing loganim first means closeanim will not report a video that was unliked.
		loganim= null;
		AnimList list= ModMgr.getListMgr().getAnimList();
		int index= list.indexOfEx(item);
		if(index != -1)
		{
			list.remove(index);
		}
		// Returns false whether or not an entry was removed.
		return false;
	}
	
	public void closeanim(VideoItem item)
	{
		if(loganim != null && (item.id == loganim.id))
		{
			postServerLike(item);
		}
		loganim= null;
	}
	
	protected void postServerLike(final VideoItem info)
	{
		// Ids already in the log are never reported again.
		if(isLogLiked(info))
			return;
		// 后台发送喜欢操作记录到服务器
		MessageManager.Runner o= new MessageManager.Runner() {
			
			@Override
			public void call()
			{
				// Runs on a network-job thread; the reply is handled inside syncRun, where the id
				// is logged and saved only for an exact "success" body.
				String url= "http://api.server.example/appphp/server.php?act=likeanim&rid=" + info.id;
				url += ("&" + UrlManagerUtils.getUrlSuffix());
				final String ret= HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call()
					{
						if("success".equals(ret))
						{
							UmengEventTracker.trackLikeAnim(info);
							AnimLikeMgr.getInst().addAnimLikedLog(info);
							AnimLikeMgr.getInst().saveAnimLikeArr();
						}
					}
				});
				
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, o);
	}
	
	public void postLike(VideoItem loganim, LikeRefreshDelegate onRefresh)
	{
		this.loganim= loganim;
		AnimLikeMgr.getInst().addAnimLiked(loganim);
		if(onRefresh != null)
			onRefresh.refresh();
	}
	
	public void deleteAnim(final VideoItem item)
	{
		// Only admin type 2 or the video's uploader may delete; anyone else returns without a
		// request.
		if(ModMgr.getUserMgr().getAdminType() != 2 && ModMgr.getUserMgr().getUserID() != item.uid)
			return;
		MessageManager.Runner o= new MessageManager.Runner() {
			
			@Override
			public void call()
			{
				String serverapi= "http://api.server.example/appphp/server.php?act="
					+ "delanim1&data=";
				
				// uid and rid are sent as JSON, AES-encrypted by EasyAES and URL-encoded into the
				// data parameter; if the encoding call throws, data is sent empty.
				HashMap<String, String> requestparam= new HashMap<String, String>();
				requestparam.put("uid", "" + item.uid);
				requestparam.put("rid", "" + item.id);
				
				String param= "";
				try
				{
					param= URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(requestparam)), "utf-8");
				}
				catch(UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
				String requrl= serverapi + param + "&" + UrlManagerUtils.getUrlSuffix();
				// 后台发送删除请求
				final String ret= HttpSession.getString(requrl);
				
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call()
					{
						// Any body other than exactly "ok", including an empty one, shows the
						// failure toast.
						if(TextUtils.isEmpty(ret) || !"ok".equals(ret))
						{
							BaseToast.show("删除失败,请稍后再试");
						}
						else
						{
							BaseToast.show("删除成功,刷新列表即可消失");
						}
					}
				});
				
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, o);
	}
	
	/**
	 * Video being downloaded by saveAnim; while it is non-null, further saves are refused until
	 * IHttpNotifyFinish or IHttpNotifyFailed clears it.
	 */
	VideoItem	curdownanim= null;
	
	private String getAnimRestorePath(int id,String url)
	{
		// The name is built from the id and the url's extension, so the finish callback can
		// rebuild the same path from curdownanim.
		return KwDirs.getDir(18) + "视频_" + id + "." +KwFileUtils.getFileExtension(url);
	}
	
	public void saveAnim(final VideoItem curanim,Activity mContext)
	{
		// Without storage permission it only requests it and returns; the user has to tap save
		// again.
		if(!AppInfo.hasStoragePermissions(mContext)){
			AppInfo.requestStoragePermissions(mContext);
			return;
		}
		
		if(curdownanim != null){
			BaseToast.show("正在下载上一个视频,稍后");
			return;
		}
		String path= getAnimRestorePath(curanim.id,curanim.url);
		HttpSession session= new HttpSession();
		curdownanim= curanim;
		BaseToast.show("开始下载");
		// This singleton is the download listener, so finish and failure land in the IHttpNotify
		// methods below.
		session.asyncDownload(curanim.url, path, this);
	}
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
		if(curdownanim != null){
			String path= getAnimRestorePath(curdownanim.id,curdownanim.url);
			BaseToast.show("视频保存成功,路径:"+path);
			
			notifySystemMedia(path, ""+curdownanim.id);
			
			curdownanim= null;
		}
	}
	
	public static void notifySystemMedia(String pathname,String title)
	{
		if(TextUtils.isEmpty(pathname)){
			return;
		}
				
		final ContentValues values= new ContentValues(6);
		values.put(MediaStore.Video.Media.TITLE, title);
		values.put(MediaStore.Video.Media.DISPLAY_NAME, title);
		values.put(MediaStore.Video.Media.DATA, pathname);
		// MediaStore keeps this column in seconds, hence the division of the millisecond clock.
		values.put(MediaStore.Images.Media.DATE_MODIFIED, (System.currentTimeMillis() / 1000));
		String ext= KwFileUtils.getFileExtension(pathname);
		if(TextUtils.isEmpty(ext)){
			ext= "*";
		}
		values.put(MediaStore.Video.Media.MIME_TYPE,"video/"+ ext);
		// Any exception from insert or broadcast is swallowed, so registration problems never
		// reach the caller.
		try{
			Uri uri = App.getInstance().getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void IHttpNotifyFailed(HttpSession sh, HttpResult result)
	{
		// Clears curdownanim so the next saveAnim call can start.
		if(curdownanim != null){
			BaseToast.show("视频保存失败,请稍后再试");
			curdownanim= null;
		}
	}
	public interface LikeRefreshDelegate
	{
		void refresh();
	}
	
	public interface DeleteAnimDelegate
	{
		void DeleteSuccess(PicItem item);
		
	}
}
