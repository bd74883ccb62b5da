package com.zenbedor.mod.user;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.funvking.App;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 上传头像：先把图片传到OSS，再告诉服务器，成功后换成新头像
 */
public class UploadUserPicMgr {
	private static UploadUserPicMgr _inst = new UploadUserPicMgr();
	private String bucket = "your-oss-bucket";
	boolean buploading = false;

	public static UploadUserPicMgr getInstance() {
		return _inst;
	}

	public void uploadUserPic(final String path, final UploadDelegate delegate) {
		if (buploading) {
			BaseToast.show("正在上传头像,请稍后");
			return;
		}
		if (!ModMgr.getUserMgr().isLogin() || !new File(path).exists()) {
			delegate.onUploadFinish(false);
			return;
		}
		buploading = true;
		delegate.onUploadStart();
		final String token = new KwDate().today() + "_" + new Random().nextInt(1000000) + ModMgr.getUserMgr().getUserID();
		OSS oss = App.getInstance().getOssClient();
		PutObjectRequest put = new PutObjectRequest(bucket, "tmp/userpic/" + token, path);
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				postUserPic("tmp/userpic/" + token, delegate);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				finish(null, delegate);
			}
		});
	}

	void postUserPic(final String key, final UploadDelegate delegate) {
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", "" + ModMgr.getUserMgr().getUserID());
				map.put("pictoken", key);
				String data = "";
				try {
					data = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(map)), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String ret = HttpSession.getString("http://api.example/php/uploaddata.php?act=uploaduserpic&data="
						+ data + "&" + UrlManagerUtils.getUrlSuffix());
				Map<String, String> retmap = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
				finish(retmap != null && "ok".equals(retmap.get("success")) ? retmap.get("upic") : null, delegate);
			}
		});
	}

	void finish(final String upic, final UploadDelegate delegate) {
		MessageManager.getInstance().syncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				buploading = false;
				if (!TextUtils.isEmpty(upic)) {
					ModMgr.getUserMgr().setUserPicUrl(upic);
					MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
							new MessageManager.Caller<IUserMgrObserver>() {
								public void call() {
									ob.IUserMgrObserver_RefreshInfo();
								}
							});
					BaseToast.show("头像修改成功");
				}
				delegate.onUploadFinish(!TextUtils.isEmpty(upic));
			}
		});
	}
}
