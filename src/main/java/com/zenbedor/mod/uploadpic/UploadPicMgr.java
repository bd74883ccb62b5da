/*
 * Sends a post with pictures. uploadPic checks the files on the calling thread and stores the
 * shared state; a worker then compresses pictures over 1 MB, measures them and names each OSS
 * object. putNext uploads the pictures one at a time, each OSS success starting the next, and
 * after the last one uploadData sends the post as encrypted JSON. Every outcome goes through
 * notifyResult, which hands the code to the stored IUploadPicResult at most once.
 */
package com.zenbedor.mod.uploadpic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.IModuleBase;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Uploads the pictures of one post: big pictures are compressed, each picture is put to OSS in
 * order, then the post is sent to the server. One upload runs at a time.
 */
public class UploadPicMgr implements IModuleBase {
    /**
     * Codes passed to IUploadPicResult_onFailed; 0 means success.
     */
    public static final int COMPRESS_FAIL = 2;
    public static final int UPLOAD_FAIL = 3;
    /** A gif can't be compressed, so a bigger one is refused. */
    static final long MAX_GIF_SIZE = 5 * 1024 * 1024;
    /**
     * Non-gif pictures above 1 MB are compressed, and getCompressedPath accepts only output at or
     * below this size.
     */
    static final long MAX_SIZE = 1024 * 1024;

    private String bucket = "your-oss-bucket";
    /**
     * Taken from App in init, so init must run before any upload.
     */
    private OSS oss;

    /**
     * Per-picture data: path and size switch to the compressed copy when one is made; w and h stay
     * 0 when the image options can't be read.
     */
    class PicInfo {
        String path;
        long size;
        String format;
        int w;
        int h;
        String ossToken;
    }

    /**
     * State of the current upload, replaced by each accepted uploadPic call and read by the worker
     * and the OSS callbacks.
     */
    ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
    HashMap<String, Object> postData;
    String strToken;
    IUploadPicResult delegate;
    int uploadingPicIndex;

    @Override
    public void init() {
        oss = App.getInstance().getOssClient();
    }

    @Override
    public void release() {
    }

    /**
     * Returns 0 when the upload has started, 1 when not logged in, 5 for a format other than
     * jpg, png or gif, 4 for a gif too big to compress.
     */
    public int uploadPic(int channel, boolean blimit, boolean followtip, ArrayList<String> paths,
                         String text, String tag, IUploadPicResult result) {
        if (!ModMgr.getUserMgr().isLogin()) {
            return 1;
        }
        // Checks finish before any shared state changes, so a rejected call leaves that state as
        // it was; one bad picture rejects the whole list.
        ArrayList<PicInfo> infos = new ArrayList<PicInfo>();
        for (String path : paths) {
            PicInfo info = new PicInfo();
            info.path = path;
            info.format = KwFileUtils.getFileExtension(path).toLowerCase();
            info.size = KwFileUtils.getFileSize(path);
            if (!"jpg".equals(info.format) && !"jpeg".equals(info.format)
                    && !"png".equals(info.format) && !"gif".equals(info.format)) {
                return 5;
            }
            if ("gif".equals(info.format) && info.size > MAX_GIF_SIZE) {
                return 4;
            }
            infos.add(info);
        }
        delegate = result;
        picInfos = infos;
        postData = new HashMap<String, Object>();
        postData.put("uid", "" + ModMgr.getUserMgr().getUserID());
        postData.put("tag", tag);
        postData.put("content", text);
        postData.put("channel", channel);
        postData.put("limit", blimit ? 1 : 0);
        postData.put("followtip", followtip ? 1 : 0);

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                strToken = getPicOssToken();
                for (int i = 0; i < picInfos.size(); i++) {
                    PicInfo p = picInfos.get(i);
                    // A gif between 1 MB and 5 MB is uploaded unchanged.
                    if (p.size > MAX_SIZE && !"gif".equals(p.format)) {
                        // The compressed copy replaces the path, so the size and bounds read below
                        // describe the file actually uploaded.
                        p.path = getCompressedPath(null, p.path);
                        if (p.path == null) {
                            notifyResult(COMPRESS_FAIL);
                            return;
                        }
                        p.size = KwFileUtils.getFileSize(p.path);
                    }
                    BitmapFactory.Options opt = ImageManager.getImageOption(p.path);
                    if (opt != null) {
                        p.w = opt.outWidth;
                        p.h = opt.outHeight;
                    }
                    // Each object key is the shared token plus the picture's index, e.g. T0 and T1
                    // for token T; the server gets T itself as pictoken.
                    p.ossToken = strToken + i;
                }
                // An empty path list reaches uploadData at once and posts without pictures.
                uploadingPicIndex = 0;
                putNext();
            }
        });
        return 0;
    }

    private String getPicOssToken() {
        KwDate d = new KwDate();
        // The middle part is (hour × minute) % 100: at 13:47 it is 611 % 100 = 11; the random
        // number and user id follow with no separator.
        return d.today() + "_" + d.getCurHour() * d.getCurMinute() % 100
                + "_" + new Random().nextInt(1000000) + ModMgr.getUserMgr().getUserID();
    }

    /** Puts picture uploadingPicIndex to OSS; after the last one the post is sent. */
    void putNext() {
        if (uploadingPicIndex >= picInfos.size()) {
            uploadData();
            return;
        }
        PicInfo p = picInfos.get(uploadingPicIndex);
        PutObjectRequest put = new PutObjectRequest(bucket, "tmp/uploadpic/" + p.ossToken, p.path);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Advancing inside the success callback keeps uploads sequential: the next put
                // starts only after the previous one has finished.
                uploadingPicIndex++;
                putNext();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failed put ends the chain, so later pictures are not sent.
                notifyResult(UPLOAD_FAIL);
            }
        });
    }

    void uploadData() {
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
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
                postData.put("pictoken", strToken);
                postData.put("picarr", JsonUtils.listobjToJsonObj(listImg));
                // The whole post is encrypted with EasyAES and sent as the single form field data;
                // an empty result counts as failure.
                String data = EasyAES.encryptString(JsonUtils.mapObjToJson(postData));
                if (TextUtils.isEmpty(data)) {
                    notifyResult(UPLOAD_FAIL);
                    return;
                }
                HttpSession hs = new HttpSession();
                // HttpSession's own encryption is off here; the body already holds EasyAES output.
                hs.setUseEncrypt(false);
                HashMap<String, String> ps = new HashMap<String, String>();
                ps.put("data", data);
                HttpResult rt = hs.post("http://api.example/php/uploaddata.php?act=uploadpic&"
                        + UrlManagerUtils.getUrlSuffix(), ps);
                // Success needs both an OK HTTP result and a body of exactly success.
                notifyResult(rt.isOk() && "success".equals(rt.dataToString()) ? 0 : UPLOAD_FAIL);
            }
        });
    }

    void notifyResult(final int errcode) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                // The delegate is cleared before it is called, so only the first result reaches it
                // and any later one is dropped.
                IUploadPicResult dl = delegate;
                delegate = null;
                if (dl == null) {
                    return;
                }
                if (errcode == 0) {
                    dl.IUploadPicResult_onSuccess();
                } else {
                    dl.IUploadPicResult_onFailed(errcode);
                }
            }
        });
    }

    /**
     * Writes a smaller jpg copy of the picture (sides halved until it fits under 1 MB) and
     * returns its path, or null when it can't be read or made small enough.
     */
    public static String getCompressedPath(Activity act, String path) {
        BitmapFactory.Options opt = ImageManager.getImageOption(path);
        // Unreadable files and images without a positive width give null.
        if (opt == null || opt.outWidth <= 0) {
            return null;
        }
        // The copy goes in the cache dir of act, or of the App when act is null, named after the
        // source: a.png becomes compress_a.png.jpg. Each pass overwrites it.
        File out = new File((act != null ? act : App.getInstance()).getCacheDir(), "compress_" + new File(path).getName() + ".jpg");
        // inSampleSize runs 1, 2, 4, 8, 16, five passes that each halve width and height: a
        // 4000×3000 image tries 4000×3000, then 2000×1500 and so on, until the JPEG at quality 85
        // fits.
        for (int sample = 1; sample <= 16; sample *= 2) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            Bitmap bmp = BitmapFactory.decodeFile(path, o);
            if (bmp == null) {
                return null;
            }
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            } catch (Exception e) {
                return null;
            } finally {
                bmp.recycle();
            }
            // An empty file counts as a failed pass, and the next, smaller sample is tried.
            if (out.length() > 0 && out.length() <= MAX_SIZE) {
                return out.getAbsolutePath();
            }
        }
        return null;
    }
}
