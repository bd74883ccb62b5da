/*
 * Runs one feed upload at a time. uploadFeed reads each picture's size and dimensions and
 * compresses large non-GIF images on a pool thread. It then puts the pictures to OSS one after
 * another and posts the encrypted feed record to the server. updateFeed posts edited text for an
 * existing feed instead. The shared upstatus field refuses any new request until the current one
 * reaches UPFINISH. Both flows end in notifySuccess or notifyFail, which reset the shared fields
 * and report the outcome to the delegate.
 */
package com.zenbedor.ui.social;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.uploadpic.UploadPicMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class UploadFeedMgr {

	/**
	 * Upload stages in the order they are reached: UPPICCOMPRESS only when some picture needs
	 * compression, and UPPICS only when there is at least one picture.
	 */
	public static final int UPINIT = 0;
	public static final int UPPICCOMPRESS = 1;
	public static final int UPPICS = 2;
	public static final int UPDATA = 3;
	public static final int UPFINISH = 4;
	

	private String bucket = "your-oss-bucket";
	private OSS oss;
	/**
	 * cleardata leaves picInfos null until uploadFeed builds a fresh list.
	 */
	UploadFeedMgr() {
		cleardata();
		oss = App.getInstance().getOssClient();
	}

	private static UploadFeedMgr g_instance = null;

	/**
	 * Lazily creates the shared instance on the first call; later calls return the same object,
	 * along with its upload state.
	 */
	public static UploadFeedMgr getInstance() {
		if (g_instance == null) {
			g_instance = new UploadFeedMgr();
		}
		return g_instance;
	}

	
	/**
	 * Copied from the uploadFeed arguments and read later by uploadData on a pool thread.
	 */
	String strTag;
	String strContent;
	int uid;
 
	String strToken;

	/**
	 * Metadata for one picture; ossToken is both the end of its OSS object key and the token
	 * reported to the server.
	 */
	class PicInfo {
		public String path;
		public long size;
		public String format;
		public int w;
		public int h;
		public boolean bneedcompress;
		public String ossToken;
	}

	ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();



	/**
	 * Resets the text fields, the shared token and picInfos; the delegate and uploadingPicIndex
	 * are kept.
	 */
	protected void cleardata(){
		strTag = "";
		strContent = "";
		if(picInfos!=null){
			picInfos.clear();
		}
		picInfos  = null;
		strToken = "";
	}

	/**
	 * Joins today's date, (hour*minute)%100, a random number below 1000000, the user ID, the
	 * extension and the size, without separators. At 14:37, 14*37=518 gives 18.
	 */
	private String getPicOssToken(PicInfo info) {
		KwDate d = new KwDate();
		return d.today() + "_" + d.getCurHour() * d.getCurMinute()%100
				+ "_" + new Random().nextInt(1000000)
				+ ModMgr.getUserMgr().getUserID() + info.format + info.size;
	}
	/**
	 * Receives onUploadStart from uploadFeed and onUploadFinish from both notify methods.
	 */
	private UploadDelegate delegate;
	private int mParentid;
	/**
	 * Refused while another upload is running. The JSON of id, tag, content and parentid is
	 * AES-encrypted and posted as the "data" field. It counts as success only when the reply JSON
	 * has success equal to "ok".
	 */
	public void updateFeed(final int feedid,final String tag,final String content,final int parentid ,final UploadDelegate dl) {
		if(upstatus!=UPINIT&&upstatus!=UPFINISH){
			BaseToast.show("正在上传文件,请稍后再试");
			return;
		}

		upstatus = UPDATA;
		delegate = dl;
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable(){

			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", "" + feedid);
				map.put("tag", tag);
				map.put("content", content);
				map.put("parentid", "" + parentid);
				String strParam = JsonUtils.mapObjToJson(map);
				final String url = 
						 "http://feedserver.example/api/"
						+ "uploaddata.php?act=updatefeedcontent&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession hs = new HttpSession();
				hs.setUseEncrypt(false);
				String data = EasyAES.encryptString(strParam);
				if(TextUtils.isEmpty(data)){
					notifyFail();
					return;
				}
				HashMap<String, String> ps = new HashMap<String, String>();
				ps.put("data", data);
				final HttpResult rt = hs.post(url, ps);
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){

					@Override
					public void call() {
						boolean bsuccess = false;
						// The do/while(false) lets each failed check break out to the single
						// failure branch.
						do{
							if (!rt.isOk() || TextUtils.isEmpty(rt.dataToString())) {
								break;
							}
							Map<String, String> map = JsonUtils.jsonToMap(rt
									.dataToString());
							if(null ==map){
								break;
							}
							
							String ok = map.get("success");
							if("ok".equals(ok)){
								bsuccess = true;
							}
							
						}while(false);
						if(bsuccess){
							// On success, drops the cached detail for this feed id from the
							// FEED_CACHE category.
							String key = "feeddetail_" + feedid;
							CacheMgr.getInstance().delete(
									FEED_CACHE_CATEGORY, key);
							notifySuccess();
						}else{
							notifyFail();
							
						}
					
					}});
				
				
			}});
		
	}
	 String FEED_CACHE_CATEGORY = "FEED_CACHE";
	
	/**
	 * Starts at UPINIT and is set to UPFINISH by both notify methods; any other value means an
	 * upload is in progress.
	 */
	private int upstatus = UPINIT;
	private int feedtype = 0;
	/**
	 * Refused while busy or for a forbidden user. Otherwise it stores the text and type and builds
	 * picInfos from listPath, then starts uploading directly or after compression.
	 */
	public void uploadFeed(String tag,
			String content, ArrayList<String> listPath, final int feedtp,final int parentid, UploadDelegate dl) {

		if(upstatus!=UPINIT&&upstatus!=UPFINISH){
			BaseToast.show("正在上传文件,请稍后再试");
			return;
		}
		if(ModMgr.getUserMgr().isforbiduser()){
			BaseToast.show(R.string.forbidtip);
			return ;
		}
		
		delegate = dl;
		if (delegate != null){
			delegate.onUploadStart();
		}
		
		uid = ModMgr.getUserMgr().getUserID();

		strTag = tag;
		strContent = content;
		feedtype = feedtp;
		mParentid = parentid;
		
		picInfos = new ArrayList<>();
		int index = 0;
		boolean hasCompress = false;
		for (String path : listPath) {
			PicInfo info = new PicInfo();
			info.path = path;
			info.format = KwFileUtils.getFileExtension(path);
			info.size = KwFileUtils.getFileSize(path);
			// Zero-size files are skipped before they can take a token or an index.
			if(info.size==0){
				continue;
			}
			// The shared token comes from the first picture with a nonzero size. If that picture
			// is then dropped because its options are null, index stays 0 and the next picture
			// makes a new token.
			if (index == 0) {
				strToken = getPicOssToken(info);
			}
			// Pictures that are kept get consecutive suffixes, e.g. "T0", "T1", "T2", matching
			// their order in picInfos.
			info.ossToken = strToken + index;
			BitmapFactory.Options opt = ImageManager.getImageOption(path);
			if (opt == null)
				continue;
			info.w = opt.outWidth;
			info.h = opt.outHeight;
			// 1024*1024 = 1048576 bytes; a 2 MB jpg is marked for compression and a 2 MB gif is
			// not.
			if (info.size > 1024 * 1024 && !"gif".equals(info.format)) {
				info.bneedcompress = true;
				hasCompress = true;
			}
			picInfos.add(info);
			index++;
		}
		if(hasCompress){
			upstatus = UPPICCOMPRESS;
			// Compression runs off the calling thread and replaces each marked path and size with
			// those of the compressed file. A null result fails the whole upload; otherwise the
			// upload is started through MessageManager.
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,
					new Runnable() {
						@Override
						public void run() {
							for (PicInfo p : picInfos) {
								if (p.bneedcompress) {
									p.path = UploadPicMgr.getCompressedPath(
											MainActivity.getInstance(), p.path);
									if (p.path == null) {
										notifyFail();
										return;
									}
									p.size = (int) KwFileUtils.getFileSize(p.path);
								}
							}
							MessageManager.getInstance().syncRun(new MessageManager.Runner(){
								@Override
								public void call() {
									startupload();
								}});
						}});
		}else{
			startupload();
		}
		
	}
	/**
	 * Index into picInfos of the picture currently being put; -1 until the first upload starts.
	 */
	public int uploadingPicIndex =-1;
	/**
	 * Puts only the first picture here, and each onSuccess chains the next. With no pictures it
	 * goes straight to uploadData.
	 */
	protected void startupload() {
		if(picInfos.size()>0){
			PicInfo p = picInfos.get(0);
			uploadingPicIndex = 0;
			upstatus = UPPICS;
			asyncPutObj(getpathfromtoken(p.ossToken),p.path);
		}else{
			uploadData();
		}		
	}
	/**
	 * OSS object key: "tmp/feedpic/" followed by the picture's token.
	 */
	public String getpathfromtoken(String name){
		return  "tmp/feedpic/"+name;
	}

    /**
     * An empty key or a missing local file ends the upload as failed.
     */
    public void asyncPutObj(String token, String filePath) {
        if(token.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            notifyFail();
            return;
        }
        if (!new File(filePath).exists()) {
            Log.w("LocalFile", filePath);
            notifyFail();
            return ;
        }

        // The local file at filePath goes into the bucket under the key given as token.
        PutObjectRequest put = new PutObjectRequest(bucket, token, filePath);
// 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        // Advances only while in UPPICS. With three pictures the index goes 0, 1, 2, then
        // uploadData runs; any failure ends the whole upload.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            	Log.d("PutObject", "UploadSuccess");
                if(upstatus==UPPICS){
		                	if(uploadingPicIndex<picInfos.size()-1){
		                		uploadingPicIndex++;
		                		PicInfo p = picInfos.get(uploadingPicIndex);
		            			asyncPutObj(getpathfromtoken(p.ossToken),p.path);
		                	}else{
		                		uploadData();
		                	}
                	
                }
            	

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                notifyFail();
            }
        });
    }

	/**
	 * Sends one object per picture (token, fsize, ftype, x=width, y=height), plus uid, tag,
	 * content, the shared pictoken, feedtype and parentid. Unlike updateFeed, success requires the
	 * raw reply body to be exactly "success".
	 */
	protected void uploadData() {
		// Set before the worker starts, so an upload called meanwhile is refused.
		upstatus = UPDATA;
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,
				new Runnable() {
					@Override
					public void run() {
						ArrayList<Object> listImg = new ArrayList<Object>();
						for (PicInfo p : picInfos) {
							HashMap<String, Object> mm = new HashMap<String, Object>();
							mm.put("token", p.ossToken);
							mm.put("fsize", "" + p.size);
							mm.put("ftype", p.format);
							mm.put("x", "" + p.w);
							mm.put("y", "" + p.h);
							listImg.add(JsonUtils.mapToJsonObj(mm));
						}

						JSONArray json = JsonUtils.listobjToJsonObj(listImg);
						 
						// 上传图片信息
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("uid", "" + uid);
						map.put("tag", strTag);
						map.put("content", strContent);
						map.put("pictoken", strToken);
						map.put("picarr", json);
						map.put("ftype", feedtype);
						map.put("parentid", mParentid);
						String strParam = JsonUtils.mapObjToJson(map);
						final String url = 
								 "http://feedserver.example/api/"
								+ "uploaddata.php?act=uploadfeed&"
								+ UrlManagerUtils.getUrlSuffix();
						HttpSession hs = new HttpSession();
						hs.setUseEncrypt(false);
						String data = EasyAES.encryptString(strParam);
						if(TextUtils.isEmpty(data)) {
							notifyFail();
							return;
						}
						HashMap<String, String> ps = new HashMap<String, String>();
						ps.put("data", data);
						final HttpResult rt = hs.post(url, ps);
						MessageManager.getInstance().syncRun(new MessageManager.Runner(){

							@Override
							public void call() {
								rt.dataToString();
								if (rt.isOk()&&"success".equals(rt
										.dataToString())) {
									notifySuccess();
								} else {
									notifyFail();
								}
							}});
					}
				});

	}

	/**
	 * Posted through MessageManager, so it may be called from pool or OSS callback threads.
	 * UPFINISH and cleardata come before the delegate call, so a new upload started from
	 * onUploadFinish is accepted.
	 */
	protected void notifySuccess() {
		MessageManager.getInstance().asyncRun(new MessageManager.Runner(){
			@Override
			public void call() {
				upstatus = UPFINISH;
		        cleardata();
				if (delegate != null) {
					delegate.onUploadFinish(true);
				}	
			}
		});
	}

	/**
	 * Same ordering as notifySuccess, but reports false.
	 */
	protected void notifyFail() {
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				upstatus = UPFINISH;
		        cleardata();
				if (delegate != null) {
					delegate.onUploadFinish(false);
				}

			}
		});

	}

}
