/*
 * Decides where a video is played from and turns a playback cache into a saved download.
 * asyncRequestMVPlayUrl checks sources in a fixed order: a recorded download, then a finished
 * cache file, then an unfinished cache file. If none is found, a network job resolves the online
 * URL and routes it through a local HTTP proxy, and each outcome is posted on EventBus.
 * playUrlType records which source was chosen and, with the boolean flags, decides the answers of
 * canDragProcess, canDownCacheFile, startDownCacheFile and isDowningMVFile. The cache filter
 * reports back through the IHttpCacheDownloadListener callbacks, which update the same flags and
 * copy the finished cache into the download directory when a save is pending. closeCacheProxyWork
 * drops the filter and proxy, and initProxyCacheObj creates them again on the next request.
 */
package com.zenbedor.ui.video;

import android.net.Uri;
import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.video.cache.CacheFilterNode;
import com.zenbedor.ui.video.cache.HttpCacheFilterImpl;
import com.zenbedor.ui.video.cache.IHttpCacheDownloadListener;
import com.zenbedor.ui.video.cache.IHttpCacheFilter;
import com.zenbedor.ui.video.db.VideoCacheDownloadMgr;
import com.zenbedor.ui.video.event.CacheFailedEvent;
import com.zenbedor.ui.video.event.DownloadCacheEvent;
import com.zenbedor.ui.video.event.LocalCacheEvent;
import com.zenbedor.ui.video.event.OnlineCacheEvent;
import com.zenbedor.ui.video.event.VideoDownloadFailedEvent;
import com.zenbedor.ui.video.event.VideoDownloadProgressEvent;
import com.zenbedor.ui.video.event.VideoDownloadStartEvent;
import com.zenbedor.ui.video.event.VideoDownloadSuccessEvent;
import com.zenbedor.ui.video.event.VideoOldCacheDownloadEvent;
import com.zenbedor.ui.video.proxy.HttpGetProxy;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * MV缓存处理类
 * */
class VideoCacheMgrImpl implements IVideoCacheMgr, IHttpCacheDownloadListener {
	private static final String TAG = "VideoCacheMgrImpl";
	/**
	 * Source kinds stored in playUrlType, numbered in the order asyncRequestMVPlayUrl tries them,
	 * from 1 for a recorded download to 4 for the online URL.
	 */
	private static final int TYPE_DOWN = 1, TYPE_FINISH_CACHE = 2,TYPE_UNFINISH_CACHE=3,TYPE_ONLINE_URL=4;
	/**
	 * Static, so every instance shares the current source kind.
	 */
	private static int playUrlType=TYPE_ONLINE_URL;
	private static final String cacheFileExt = ".dat";
	private static final String delayDeleteFileExt=".delay";
	/**
	 * Used when safeDelete descends into a directory, so only entries ending in ".dat" are
	 * visited.
	 */
	private static String[] cacheFileFilter={cacheFileExt};
	/**
	 * Static guard that lets autoClearOldCacheFiles start its sweep once per process; no shown
	 * code resets it.
	 */
	private static boolean clearRunFlag=false;
	private boolean userCanDragProcess=false;
	/**
	 * userCanDownMVFile says whether saving may be offered; userDownloadMvFile says the user asked
	 * to save and the save is still pending.
	 */
	private boolean userCanDownMVFile=false,userDownloadMvFile=false;
	/**
	 * defaultCacheStarted is true between the filter's start or old-cache callback and its end,
	 * break or failure callback; cacheFileIOError is set by downloadCacheFailed and is never
	 * cleared here.
	 */
	private boolean curCacheFinished=false,defaultCacheStarted=false,cacheFileIOError=false;
	/**
	 * Created together with mvHttpProxy in initProxyCacheObj, which wraps it in the proxy;
	 * closeCacheProxyWork nulls both.
	 */
	private IHttpCacheFilter mvCacheFilter;
	private HttpGetProxy mvHttpProxy;
	private Uri curMvUri;
	private VideoItem curMv;
	private String curQuality;
	/**
	 * Id of the video whose caching was cancelled by cancelCacheMvById, or 0 for none; while it
	 * matches the current video, saving is refused.
	 */
	private long userBreakCacheMvRid=0;
	private Random rand=new Random(System.currentTimeMillis());

	//超过7天的缓存文件自动删除
	private static final long LASTDATELIMIT=24*60*60*1000*7;
	

	/**
	 * Deletes first and checks afterwards. A directory that survives has its ".dat" entries
	 * handled recursively. A file that survives is renamed to a random "<n>.delay" name in the
	 * same directory.
	 */
	private void safeDelete(String strDir)
	{
		KwFileUtils.deleteFile(strDir);
		File dir=new File(strDir);
		if(dir.exists()){
			if(dir.isDirectory()){
				File[] files = KwFileUtils.getFiles(strDir, cacheFileFilter);
				for(File f:files){
					this.safeDelete(f.getPath());
				}
			}else{
				//删除失败时改名为不重复的.delay文件
				String d = KwFileUtils.getFilePath(strDir)+File.separator;
				String newName;
				int i = rand.nextInt();
				newName = i+delayDeleteFileExt;
				// On a clash, another random number is prefixed to the current name, e.g.
				// "123.delay" becomes "77123.delay".
				while(KwFileUtils.isExist(d+newName)){
					newName = rand.nextInt() +newName;
				}
				File newFile = new File(d+newName);
				dir.renameTo(newFile);
			}
		}
	}
	
	/**
	 * Must run after curMv and curQuality are set, because both are handed to the proxy and the
	 * filter. A fresh play closes the proxy sockets; a continued play keeps them open so an
	 * unfinished cache connection keeps going.
	 */
	private void initProxyCacheObj(boolean bContinusPlay) throws Exception{
		LogMgr.d(TAG, "initProxyCacheObj, bContinusPlay:"+bContinusPlay);
		if(mvCacheFilter==null){
			mvCacheFilter=new HttpCacheFilterImpl(this);
			mvHttpProxy=new HttpGetProxy(mvCacheFilter);
		}
		// Reached only when the filter exists but the proxy does not.
		if(mvHttpProxy==null)
			throw new Exception("create proxy object exception!");
		
		mvHttpProxy.setPlayingMv(curMv, bContinusPlay);
		mvCacheFilter.setMvInfo(curMv, curQuality);
		if(!bContinusPlay)
			mvHttpProxy.closeProxySockets();
	}
	
	
	/**
	 * Each local hit sets the flags, posts its event and returns; only when nothing local exists
	 * does the method count a retry and go to the network.
	 */
	@Override
	public void asyncRequestMVPlayUrl(VideoItem mt,String mvQuality) {
		if(mt==null)
			return ;
		// A different video or quality drops any pending save; the same video and quality keep it.
		if(this.curMv==null ||  this.curMv.id!=mt.id  || !TextUtils.equals(this.curQuality, mvQuality))
			userDownloadMvFile=false;
		this.curMv=mt;
		this.curQuality=mvQuality;
		// Lets continueRequestMVPlayUrl act once again for this new request.
		this.continueRequest=false;
		Uri downCacheFileReturn;
		
		// Assumed complete here; cleared just before the unfinished-cache and online checks.
		this.curCacheFinished=true;
		
		//先检测本地是否有下载好的文件
		downCacheFileReturn=VideoCacheDownloadMgr.getInst().getDownloadedMVFile(this.curMv, mvQuality);
		this.curMvUri=downCacheFileReturn;
		if(downCacheFileReturn!=null){
			this.playUrlType=TYPE_DOWN;
			this.userCanDragProcess=true;
			// Saving is offered only when the download manager has no record for this video and
			// quality.
			this.userCanDownMVFile=!VideoCacheDownloadMgr.getInst().getMvDownRecord(mt, mvQuality);

			LogMgr.d(TAG, "1.本地已有下载文件，downCacheFileReturn:"+downCacheFileReturn.toString());
			EventBus.getDefault().post(new DownloadCacheEvent(downCacheFileReturn));
			return ;
		}
		
		// The filter queried below exists only after this call.
		try {
			this.initProxyCacheObj(false);//播放前需要初始化
		} catch (Exception e1) {
			e1.printStackTrace();
			return ;
		}
		
		//再检测本地是否存在完整的缓存文件
		if(this.userBreakCacheMvRid!=mt.id)//新切换的选项 缓存恢复标志(下载)
			mvCacheFilter.resetCacheFlag(false);
		downCacheFileReturn=mvCacheFilter.getFinishedCacheFile();
		this.curMvUri=downCacheFileReturn;
		if(downCacheFileReturn!=null){
			this.playUrlType=TYPE_FINISH_CACHE;
			this.userCanDragProcess=true;
			this.userCanDownMVFile=true;
			LogMgr.d(TAG, "2.本地有完整缓存文件，getFinishedCacheFile:"+downCacheFileReturn.toString());
			EventBus.getDefault().post(new LocalCacheEvent(downCacheFileReturn,true));
			return ;
		}
		this.curCacheFinished=false;
		//再检测本地是否存在未下载完成的缓存文件
		downCacheFileReturn=mvCacheFilter.getUnfinishCacheFile();
		this.curMvUri=downCacheFileReturn;
		if(downCacheFileReturn!=null){
			this.playUrlType=TYPE_UNFINISH_CACHE;
			this.userCanDragProcess=true;
			this.userCanDownMVFile=true;
			LogMgr.d(TAG, "3.本地有未完成缓存文件，getUnfinishCacheFile:"+downCacheFileReturn.toString());
			EventBus.getDefault().post(new LocalCacheEvent(downCacheFileReturn,false));
			return ;
		}

		//最后请求在线播放地址
		playUrlType=TYPE_ONLINE_URL;
		this.userCanDragProcess=true;
		this.userCanDownMVFile=true;
		// For the cancelled video saving stays off; any other video clears the cancellation.
		if(mt.id == this.userBreakCacheMvRid)//新切换的选项 缓存恢复标志（播放）
			this.userCanDownMVFile=false;
		else
			this.userBreakCacheMvRid=0;
		
		LogMgr.d(TAG, "4.没有下载文件也没有缓存，准备下载");
		this.addTryTime(true, mt.id);
		threadRequestMVUrl(mvQuality,mt.id,mt.url);
	}
	
	//控制重复重试
	private int mRetryTime = 0;
	private int mContinueTryTime = 0;
	private long requestRid = 0;
	
	/**
	 * 添加重试次数
	 * @param isRetry 是否重试链接
	 * @param id MV的id
	 */
	private void addTryTime(Boolean isRetry, long id) {
		// The counters belong to one video id; a new id restarts both at zero before counting.
		if(requestRid != id) {
			requestRid = id;
			mRetryTime = 0;
			mContinueTryTime = 0;
		}
		if(isRetry)
			mRetryTime++;
		else
			mContinueTryTime++;
	}
	
	/**
	 * Runs on the NET pool. Too many attempts post a CacheFailedEvent. Otherwise it may resolve
	 * one redirect, asks the proxy for a local URL and posts OnlineCacheEvent, or CacheFailedEvent
	 * when no URL comes back.
	 */
	private void threadRequestMVUrl(final String quality, final long rid, final String ori_url){
		KwThreadPool.runThread(JobType.NET, new Runnable() {
			@Override
			public void run() {

				String url = ori_url;
				// With addTryTime called before each request, the sixth asyncRequestMVPlayUrl or
				// the eleventh continuation for the same id pushes its counter past the limit.
				if((mRetryTime > 5) || (mContinueTryTime > 10)) {
					EventBus.getDefault().post(new CacheFailedEvent(3));//重试次数过多
				} else {
					if(!TextUtils.isEmpty(url) && (mvHttpProxy!=null)){	
						LogMgr.d(TAG, "4.threadRequestMVUrl, online url:"+url);
						try{
							// The config default is 1, so redirect probing is on unless configured
							// otherwise.
							boolean isSupportVideoHttp302 = ConfMgr.getIntValue("SVideo", "Support302", 1)==1;							
							if( isSupportVideoHttp302 ){
								// 禁止自动跳转，手动读取重定向地址
								try {
									URL testUrl = new URL(ori_url);
									HttpURLConnection objConnection = (HttpURLConnection) testUrl.openConnection();
									// Redirects are not followed, so the Location of a 301 or 302
									// can be read; only one hop is resolved.
									objConnection.setInstanceFollowRedirects(false);
									objConnection.setRequestMethod("HEAD");
									if (objConnection.getResponseCode() == 302||objConnection.getResponseCode() == 301){
										url = objConnection.getHeaderField("Location");
										LogMgr.i(TAG, "cdn url 302跳转，location:"+url);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							// The parsed host is only logged, and any exception in this block is
							// ignored.
							Uri uri = Uri.parse(url);
							String hostTemp = uri.getHost();
							LogMgr.i(TAG, "local host:"+hostTemp);
						}catch(Exception e){
						}					
						String localMvUrl;
						// The field is read again, once, because closeCacheProxyWork can set it to
						// null while this job runs on the network pool.
						HttpGetProxy proxy=mvHttpProxy;
						if(proxy == null){
							localMvUrl=null;
							
						}else{
							localMvUrl=proxy.getLocalURL(url);
						}
						if(TextUtils.isEmpty(localMvUrl)){
							EventBus.getDefault().post(new CacheFailedEvent(1));//请求失败
						}else{
							EventBus.getDefault().post(new OnlineCacheEvent(Uri.parse(localMvUrl)));
						}
					}else
						EventBus.getDefault().post(new CacheFailedEvent(1));//请求失败
				}
				
			}
		});
	}
	
	private boolean continueRequest=false;
	@Override
	public boolean continueRequestMVPlayUrl(VideoItem mt, String mvQuality) {
		// Only meaningful after a request that ended on an unfinished cache file.
		if(this.playUrlType!=TYPE_UNFINISH_CACHE)
			return false;
		
		// A repeat call for the same request returns true without a new request;
		// asyncRequestMVPlayUrl clears the flag.
		if(this.continueRequest)
			return true;
		LogMgr.d(TAG, "3.continueRequestMVPlayUrl-------------");
		this.continueRequest=true;
		this.curCacheFinished=false;
		this.curMv=mt;
		this.curQuality=mvQuality;
		
		try{
			this.initProxyCacheObj(true);//未缓存完整之前不关闭代理socket

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		this.userCanDragProcess=true;
		this.userCanDownMVFile=true;
		// From here the play counts as online, so a later save follows the TYPE_ONLINE_URL branch
		// of realStartDownMv.
		this.playUrlType=TYPE_ONLINE_URL;
		if(mt.id == this.userBreakCacheMvRid)//新切换的选项 缓存恢复标志（播放）
			this.userCanDownMVFile=false;
		else
			this.userBreakCacheMvRid=0;
		
		// Counted as a continuation, whose limit is 10 rather than 5.
		this.addTryTime(false, mt.id);
		threadRequestMVUrl(mvQuality,mt.id,mt.url);
		return true;
	}	

	/**
	 * Seeking is allowed afterwards in every case; saving stays allowed only for the two complete
	 * local sources.
	 */
	@Override
	public void breakCacheFile() {
		if(this.mvCacheFilter!=null)
			this.mvCacheFilter.breakCacheFile();
		
		switch(this.playUrlType){
		case TYPE_DOWN:
			this.userCanDragProcess=true;
			this.userCanDownMVFile=true;
			break;
		case TYPE_FINISH_CACHE:
			this.userCanDragProcess=true;
			this.userCanDownMVFile=true;
			break;
		case TYPE_UNFINISH_CACHE:
			this.userCanDragProcess=true;
			this.userCanDownMVFile=false;
			break;
		case TYPE_ONLINE_URL:
			this.userCanDragProcess=true;
			this.userCanDownMVFile=false;
			break;
		}
	}

	/**
	 * A pending save blocks seeking; a recorded download, a finished cache or a completed cache
	 * always allows it; otherwise userCanDragProcess decides.
	 */
	@Override
	public boolean canDragProcess() {
		boolean bDrag=true;
		
		if(this.userDownloadMvFile)
			bDrag=false;
		else if(this.playUrlType==TYPE_DOWN || this.playUrlType==TYPE_FINISH_CACHE || this.curCacheFinished)
			bDrag=true;
		else 
			bDrag=this.userCanDragProcess;
		return bDrag;
	}

	/**
	 * The cancelled video is always refused, whatever userCanDownMVFile says.
	 */
	@Override
	public boolean canDownCacheFile() {
		boolean bDown;
		if(this.curMv!=null && this.curMv.id==this.userBreakCacheMvRid)
			bDown=false;
		else
			bDown=this.userCanDownMVFile;
		return bDown;
	}

	/**
	 * A save that is already pending reports true without being started again.
	 */
	@Override
	public boolean startDownCacheFile(VideoItem mt, String mvQuality) {
		boolean bOk=false;
		if(!this.userCanDownMVFile)
			return false;
		if(this.userDownloadMvFile)
			bOk=true;
		else if(mt!=null && mt.id==this.userBreakCacheMvRid)
			bOk=false;
		else
			bOk=this.realStartDownMv(mt, mvQuality);
		
		return bOk;
	}
	/**
	 * Copies the cache into the download directory on the calling thread. On success it queues the
	 * record write through MessageManager, resets the flags so no further save is offered and
	 * posts the success event; an empty path posts a VideoDownloadFailedEvent instead.
	 */
	private void CopyFileAndRecordMV(final String mvQuality){
		final String savePath=this.mvCacheFilter.saveCacheFileToMvDownDir();
		final VideoItem mv=this.curMv;
		if(!TextUtils.isEmpty(savePath)){
			
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				
				@Override
				public void call() {
					//常速MP4
					if("MP4".equals(mvQuality)){
						//删除超清MP4L的存储记录
						VideoCacheDownloadMgr.getInst().delDownedMv(mv, "MP4L");
					}
					//记录存储路径
					VideoCacheDownloadMgr.getInst().addDownloadMVFile(mv, mvQuality, savePath);
				}
			});
			
			userDownloadMvFile=false;
			userCanDragProcess=true;
			userCanDownMVFile=false;
			EventBus.getDefault().post(new VideoDownloadSuccessEvent(savePath));
		}else{
			EventBus.getDefault().post(new VideoDownloadFailedEvent(4));
		}
	}

	/**
	 * Refuses when the filter has failed and no cache is running; otherwise acts by playUrlType
	 * and returns false only when a needed filter is missing.
	 */
	private boolean realStartDownMv(final VideoItem mt, final String mvQuality) {
		boolean bOk=true;
		if(this.cacheFileIOError && !this.defaultCacheStarted){
			EventBus.getDefault()
					.post(new VideoDownloadFailedEvent(4));
			return false;
		}
		
		switch(this.playUrlType){
		case TYPE_DOWN:
			//本地没有下载记录
			if(!VideoCacheDownloadMgr.getInst().getMvDownRecord(mt, mvQuality)){
				// The file was already found by getDownloadedMVFile, so the job only writes the
				// record and posts success; nothing is copied.
				this.userCanDownMVFile=true;
				this.userDownloadMvFile=true;
				KwThreadPool.runThread(JobType.NORMAL, new Runnable() {
					@Override
					public void run() {
						// Example: id 42 with filesize 1000 is recorded as "42-1000.vdat" under
						// directory 22, the name a saved download has.
						final String savePath=KwDirs.getDir(22)+mt.id+"-"+mt.filesize+".vdat";
						MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
							@Override
							public void call() {
								//常速MP4
								if("MP4".equals(mvQuality)){
									//删除超清MP4L的存储记录
									VideoCacheDownloadMgr.getInst().delDownedMv(mt, "MP4L");
								}
								//记录存储路径
								VideoCacheDownloadMgr.getInst().addDownloadMVFile(mt, mvQuality, savePath);
							}
						});
						
						userDownloadMvFile=false;
						userCanDragProcess=true;
						userCanDownMVFile=false;
						
						EventBus.getDefault().post(new VideoDownloadSuccessEvent(savePath));
					}
				});
			}
			break;
		case TYPE_FINISH_CACHE:
			if(this.mvCacheFilter!=null){
				// A finished cache is complete, so the copy starts at once on the NORMAL pool.
				this.curMv=mt;
				this.curQuality=mvQuality;
				this.curCacheFinished=true;
				this.mvCacheFilter.setMvInfo(mt, mvQuality);
				KwThreadPool.runThread(JobType.NORMAL, new Runnable() {
					@Override
					public void run() {
						CopyFileAndRecordMV(mvQuality);
					}
				});
			}else
				bOk=false;
		
			break;
		case TYPE_UNFINISH_CACHE:
			// The save stays pending and seeking is blocked; endCacheFile does the copy once the
			// cache is full.
			this.userDownloadMvFile=true;
			this.userCanDragProcess=false;
			this.userCanDownMVFile=true;
			EventBus.getDefault().post(new VideoDownloadStartEvent());
			
			break;
		case TYPE_ONLINE_URL:
			// A completed online cache is copied now; otherwise the save waits for endCacheFile.
			// The start event is posted here only if caching already runs, otherwise
			// startCacheFile posts it.
			if(this.curCacheFinished){
				if(this.mvCacheFilter!=null){
					this.curMv=mt;
					this.mvCacheFilter.setMvInfo(mt,mvQuality);
					KwThreadPool.runThread(JobType.NORMAL, new Runnable() {
						@Override
						public void run() {
							CopyFileAndRecordMV(mvQuality);
						}
					});
				}
				else 
					bOk=false;
			}else{
				this.userDownloadMvFile=true;
				this.userCanDragProcess=false;
				this.userCanDownMVFile=true;
				if(this.defaultCacheStarted)
					EventBus.getDefault().post(new VideoDownloadStartEvent());
			}

			break;
		}
		return bOk;
	}

	@Override
	public boolean breakDownMVFile(VideoItem mt,String mvQuality) {
		// Only clears the pending save and always returns false.
		this.userDownloadMvFile=false;
		return false;
	}

	@Override
	public boolean isDownedMVFile() {
		// True only while playing a recorded download for which saving is no longer offered.
		if(this.playUrlType==TYPE_DOWN && !this.userCanDownMVFile)
			return true;
		else 
			return false;
	}

	@Override
	public boolean cancelCacheMvById(VideoItem mt) {
		// The id is recorded even when it is not the current video; the filter is stopped only for
		// the current one. Any non-null video returns true.
		if(mt!=null){
			this.userBreakCacheMvRid=mt.id;
			
			if(this.curMv!=null && this.curMv.id==this.userBreakCacheMvRid){
				this.userCanDownMVFile=false;
				if(this.mvCacheFilter!=null)
					this.mvCacheFilter.breakCacheFile();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isDowningMVFile() {
		boolean bIsing=false;
		// Only the two streaming sources can have a pending save.
		switch(this.playUrlType){
		case TYPE_UNFINISH_CACHE:
		case TYPE_ONLINE_URL:
			bIsing=this.userDownloadMvFile;
			break;
		}
		return bIsing;
	}

	@Override
	public void closeCacheProxyWork() {
		// playUrlType, cacheFileIOError and the retry counters are left as they are.
		if(this.mvCacheFilter!=null){
			this.mvCacheFilter.destoryFilter();
			this.mvCacheFilter=null;
		}
		
		if(this.mvHttpProxy!=null){
			this.mvHttpProxy.destoryProxy();
			this.mvHttpProxy=null;
		}
		
		this.userDownloadMvFile=false;
		this.userCanDragProcess=false;
		this.userCanDownMVFile=false;
		this.curCacheFinished=false;
		this.userBreakCacheMvRid=0;
		this.curMv=null;
		this.curMvUri=null;
	}
	
	@Override
	public void checkCacheFileIsValid(VideoItem mt,String quality){
		// Deletes the file behind the current source if it exists, e.g. id 42 with filesize 1000
		// on an unfinished cache gives directory 23 plus "42-1000.cat". The online source has no
		// path, so nothing is deleted.
		if(mt==null || quality==null)
			return;
		
		String localFile=null;
		switch(playUrlType){
		case TYPE_DOWN:
			localFile=KwDirs.getDir(22)+mt.id+"-"+mt.filesize+".vdat";
			break;
		case TYPE_UNFINISH_CACHE:
			localFile=KwDirs.getDir(23)+mt.id+"-"+mt.filesize+".cat";
			break;
		case TYPE_FINISH_CACHE:
			localFile=KwDirs.getDir(23)+mt.id+"-"+mt.filesize+".vdat";
			break;
		}
		
		if(localFile==null)
			return;
		
		File tmpFile=new File(localFile);
		if(tmpFile.exists()){
			LogMgr.d(TAG, "--checkCacheFileIsValid-deleted--bad--file---"+localFile);
			tmpFile.delete();
		}
	}
	
	/**
	 * quality is only checked for null; the paths do not include it, so hasAnyCacheFile checks the
	 * same two files twice.
	 */
	@Override
	public boolean hasCacheFile(VideoItem mt, String quality){
		if(mt==null || quality==null)
			return false;
		
		String localFile=null;
		boolean bCacheFileExist=true;
		File tmpFile;
		localFile=KwDirs.getDir(23)+mt.id+"-"+mt.filesize+".vdat";
		tmpFile =new File(localFile);
		bCacheFileExist=tmpFile.exists();
		
		//缓存目录没有时再查下载目录
		if(!bCacheFileExist){
			localFile=KwDirs.getDir(22)+mt.id+"-"+mt.filesize+".vdat";
			tmpFile =new File(localFile);
			bCacheFileExist=tmpFile.exists();
		}
		return bCacheFileExist;
	}
	
	@Override
	public boolean hasAnyCacheFile(VideoItem mt){
		boolean bCacheFileExist=this.hasCacheFile(mt, "MP4");
		if(bCacheFileExist)
			return bCacheFileExist;
		
		return this.hasCacheFile(mt, "MP4L");
	}

	@Override
	public void clearMvCacheFiles() {
		// The whole cache directory goes through safeDelete's delete-or-rename steps.
		String dir=KwDirs.getDir(23);
		this.safeDelete(dir);
	}

	@Override
	public int getMvCacheFileTotalSize() {
		// Always reports 0.
		return 0;
	}

	@Override
	public void startCacheFile(CacheFilterNode fNode) {
		// Resetting usePercent to 0 means a following progress of 0 is not posted again.
		this.defaultCacheStarted=true;
		if(this.userDownloadMvFile){
			this.usePercent = 0;
			LogMgr.d("CacheDown", "---startCacheFile---"+fNode.toString());
			EventBus.getDefault().post(new VideoDownloadStartEvent());
		}
	}
	
	@Override
	public void loadOldCacheFile(CacheFilterNode fNode,long oldSize) {
		this.defaultCacheStarted=true;
		EventBus.getDefault().post(new VideoOldCacheDownloadEvent(oldSize));
	}

	/**
	 * Last posted progress; -1 makes the first report, even 0, always post.
	 */
	private int usePercent = -1;
	@Override
	public void downloadCacheProcess(CacheFilterNode filterNode,int progress) {
		if(this.usePercent != progress ) {
			this.usePercent = progress;
			EventBus.getDefault().post(new VideoDownloadProgressEvent(this.usePercent));
		}
	}

	@Override
	public void endCacheFile(CacheFilterNode filterNode) {
		// Complete only when the cached size equals the content size, e.g. 1000 of 1000 bytes; 999
		// of 1000 leaves it unfinished.
		this.defaultCacheStarted=false;
		if(filterNode != null) {
			this.curCacheFinished=(filterNode.cacheFileSize==filterNode.urlContentSize);
			if(this.curCacheFinished){
				if(this.userDownloadMvFile){
				LogMgr.d("CacheDown", "---endCacheFile---"+filterNode.toString());
				// The copy runs on the thread that delivers this callback.
				this.CopyFileAndRecordMV(filterNode.quality);
				this.userDownloadMvFile = false;
				}
			}
		}
	}

	@Override
	public void breakDownloadCacheFile(CacheFilterNode filterNode) {
		this.defaultCacheStarted=false;
		this.userDownloadMvFile=false;
	}
	@Override
	public boolean isCacheing() {
		// True while caching runs or once the current source is complete.
		return this.curCacheFinished?true:this.defaultCacheStarted;
	}

	@Override
	public void downloadCacheFailed(CacheFilterNode filterNode,Exception e) {
		this.defaultCacheStarted=false;
		
		// The failure event is posted only for the first failure that happens while a save is
		// pending.
		if(!this.cacheFileIOError && this.userDownloadMvFile){
			EventBus.getDefault()
					.post(new VideoDownloadFailedEvent(4));
		}

		this.cacheFileIOError=true;
		this.userDownloadMvFile=false;
		
		// Same flag pattern as breakCacheFile: seeking is allowed, and saving stays allowed only
		// for complete local sources.
		switch(playUrlType){
		case TYPE_DOWN:
			this.userCanDragProcess=true;
			this.userCanDownMVFile=true;
			break;
		case TYPE_FINISH_CACHE:
			this.userCanDragProcess=true;
			this.userCanDownMVFile=true;
			break;
		case TYPE_UNFINISH_CACHE:
			this.userCanDragProcess=true;
			this.userCanDownMVFile=false;
			break;
		case TYPE_ONLINE_URL:
			this.userCanDragProcess=true;
			this.userCanDownMVFile=false;
			break;
		}
	}

	@Override
	public void autoClearOldCacheFiles() {
		if(!clearRunFlag)
			clearRunFlag=true;
		else
			return;
		KwThreadPool.runThread(JobType.NORMAL, new Runnable() {
			@Override
			public void run() {
				int count=0;
				// Only the cache directory is swept; saved downloads are not touched.
				File[] files=KwFileUtils.getFiles(KwDirs.getDir(23));
				if(files!=null && files.length>0){
					try{
						for(int i=files.length-1;i>=0;i--){//倒序删除
							File file=files[i];
							// A file is deleted when its last-modified time is more than 7 days
							// old.
							if(System.currentTimeMillis()-file.lastModified()>LASTDATELIMIT){
								count=count+1;
								file.delete();
							}
						}
						LogMgr.d(TAG, "-----autoClearOldCacheFiles--count="+count);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Looks only for a finished ".vdat" cache in directory 23; returns null when it is missing,
	 * when the video is null or when the quality is empty.
	 */
	@Override
	public String getCachedMvFile(VideoItem mt,String quality){
		String fileLocalPath=null;
		if(mt!=null && !TextUtils.isEmpty(quality)){
			// 本地 vdat 格式缓存文件
			fileLocalPath=KwDirs.getDir(23)
								+mt.id+"-"+mt.filesize+".vdat";
			File fileObj=new File(fileLocalPath);
			if(!fileObj.exists())
				fileLocalPath=null;
		}
		return fileLocalPath;
	}

}
