/*
 * Publishes a feed comment with optional pictures. publishFeedComment checks the upload state and
 * the user, records each picture's extension, size and dimensions, and flags non-gif files over 1
 * MB for compression. Compression runs on a KwThreadPool worker, which then passes startupload to
 * MessageManager.syncRun. Pictures go to OSS one at a time, each success callback starting the
 * next; after the last one, or at once when there are none, uploadData posts the encrypted comment
 * JSON over HTTP. upstatus, picInfos and strToken are shared by these steps, and the finishing
 * paths run notifySuccess or notifyFail to reset them.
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
import java.util.Random;

import org.json.JSONArray;

public class PublishFeedCommentMgr {
    /**
     * Created lazily on the first getInstance call and reused afterwards, so the upload state
     * below is shared by every caller.
     */
    private static PublishFeedCommentMgr g_instance;
    /**
     * Gets onUploadStart when a publish begins and a single onUploadFinish; the notify methods
     * null it after reporting.
     */
    private UploadDelegate delegate;

    public static PublishFeedCommentMgr getInstance() {
        if (g_instance == null)
            g_instance = new PublishFeedCommentMgr();
        return g_instance;
    }

    /**
     * One entry per accepted picture. When bneedcompress is set, path is replaced by the
     * compressed file and size by that file's size. format is the file extension, w and h come
     * from the decoded bounds, and ossToken is the object key suffix.
     */
    class PicInfo {
        public boolean bneedcompress;
        public String path;
        public long size;
        public String format;
        public String ossToken;
        public int w, h;
    }

    String strContent;
    ArrayList<PicInfo> picInfos = new ArrayList<>();

    /**
     * Shared token built from the first accepted picture and sent as "pictoken"; each picture's
     * ossToken is this value plus its index.
     */
    String strToken;
    int uid;
    int feedid;
    String replyid;

    // 上传动作的状态参数
    public int uploadingPicIndex = -1;
    public static final int UPINIT = 0;// 初始状态
    public static final int UPPICCOMPRESS = 1;// 压缩图片
    public static final int UPPICS = 2;// 上传图片
    public static final int UPDATA = 3;// 上传数据
    public static final int UPFINISH = 4;
    /**
     * Moves UPINIT, then UPPICCOMPRESS only if a picture needs shrinking, then UPPICS only when
     * pictures exist, then UPDATA, then UPFINISH; a publish is accepted only in UPINIT or
     * UPFINISH.
     */
    private int upstatus = UPINIT;

    PublishFeedCommentMgr() {
        cleardata();
    }

    /**
     * Leaves picInfos null rather than empty, so code must not read it until publishFeedComment
     * assigns a new list; uid, replyid and upstatus are not touched here.
     */
    protected void cleardata() {
        strContent = "";
        if (picInfos != null)
            picInfos.clear();
        picInfos = null;
        strToken = "";
        feedid = 0;
    }


    /**
     * Concatenates today's date, (hour*minute)%100, a random number below 1000000, the user id,
     * the extension and the size; for example at 14:37, 14*37=518 and 518%100 gives 18 in the
     * second part.
     */
    private String getPicOssToken(PicInfo info) {
        KwDate kwdate = new KwDate();
        Random rn = new Random();
        return kwdate.today() + "_" + kwdate.getCurHour()
                * kwdate.getCurMinute() % 100 + "_"
                + rn.nextInt(1000000)
                + ModMgr.getUserMgr().getUserID() + info.format + info.size;

    }

    public void publishFeedComment(int feedid, String strContent, ArrayList<String> list, String replyid, UploadDelegate delegate) {
        // Refuses while a compression, upload or data post is running; a finished publish
        // (UPFINISH) may start a new one.
        if (upstatus != UPINIT && upstatus != UPFINISH) {
            BaseToast.show("正在上传文件,请稍后再试");
            return;
        }
        if (ModMgr.getUserMgr().isforbiduser()) {
            BaseToast.show(R.string.forbidtip);
            return;
        }
        this.delegate = delegate;
        if (delegate != null)
            delegate.onUploadStart();
        this.feedid = feedid;
        this.uid = ModMgr.getUserMgr().getUserID();
        this.strContent = strContent;
        this.picInfos = new ArrayList<>();
        this.replyid = replyid;
        int index = 0;
        boolean bNeedCompress = false;
        // list must be non-null because of the for-each loop.
        for (String item : list) {
            PicInfo pic = new PicInfo();
            pic.path = item;
            pic.format = KwFileUtils.getFileExtension(item);
            pic.size = KwFileUtils.getFileSize(item);
            // A size of 0 drops the picture without advancing index, as does a null bitmap option
            // below.
            if (pic.size == 0) {
                //文件不存在
                continue;
            }
            if (index == 0) {
                //所有图片共用一个token，由第一张图生成，后面的图在token后加序号区分
                strToken = getPicOssToken(pic);
            }
            // For three accepted pictures the keys are strToken+"0", strToken+"1" and
            // strToken+"2"; index counts only accepted pictures, and strToken is rebuilt each time
            // a picture is examined while index is still 0.
            pic.ossToken = strToken + index;
            BitmapFactory.Options option = ImageManager.getImageOption(item);
            if (option == null) {
                continue;
            }
            pic.w = option.outWidth;
            pic.h = option.outHeight;
            // 1024*1024 is 1048576, so a 2 MB jpg is flagged but a 2 MB gif is sent as is.
            if (pic.size > 1024 * 1024
                    && !"gif".equals(pic.format)) {//gif文件没办法压缩缩小
                pic.bneedcompress = true;
                bNeedCompress = true;
            }
            picInfos.add(pic);
            index++;
        }

        if (bNeedCompress) {
            upstatus = UPPICCOMPRESS;
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,
                    new Runnable() {
                        public void run() {
                            for (PicInfo item : picInfos) {
                                if (item.bneedcompress) {
                                    // Replaces the path in place, so later uploads read the
                                    // compressed file.
                                    item.path = UploadPicMgr.getCompressedPath(
                                            MainActivity.getInstance(), item.path);
                                    // One failed compression abandons the whole publish.
                                    if (item.path == null) {
                                        PublishFeedCommentMgr.this.notifyFail();
                                        return;
                                    }
                                    item.size = (int) KwFileUtils.getFileSize(item.path);
                                }
                            }
                            // Passes startupload to MessageManager once every flagged picture has
                            // been compressed.
                            MessageManager.getInstance().syncRun(
                                    new MessageManager.Runner() {
                                        @Override
                                        public void call() {
                                            PublishFeedCommentMgr.this.startupload();
                                        }
                                    });
                        }
                    });

        } else {
            // Nothing to compress, so the upload starts on the caller's thread.
            startupload();
        }
    }

    protected void startupload() {

        // Uploads begin with the first picture; the success callback in asyncPutObj advances
        // uploadingPicIndex through the rest.
        if (picInfos.size() > 0) {
            PicInfo info = picInfos.get(0);
            PublishFeedCommentMgr.this.uploadingPicIndex = 0;
            upstatus = UPPICS;
            asyncPutObj(getpathfromtoken(info.ossToken), info.path);
        } else {
            //没有图片，直接请求上传数据
            uploadData();
        }

    }

    /**
     * For example a token ending in "1" becomes "tmp/feedcommentpic/<token>1" as the OSS object
     * key.
     */
    public String getpathfromtoken(String token) {
        return "tmp/feedcommentpic/" + token;
    }

    OSS oss;
    private String bucket = "your-oss-bucket";

    {
        // The instance initializer runs during construction before the constructor body, so the
        // OSS client from App is set before cleardata runs.
        oss = App.getInstance().getOssClient();
    }

    /**
     * An empty object key or a missing local file fails the whole publish, not just this picture.
     */
    public void asyncPutObj(String object, String filePath) {
        if (object.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            notifyFail();
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.w("LocalFile", filePath);
            notifyFail();
            return;
        }
        PutObjectRequest put = new PutObjectRequest(bucket, object, filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request,
                                   long currentSize, long totalSize) {
                // 进度条
            }
        });
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request,
                                          PutObjectResult result) {
                        Log.d("PutObject", "UploadSuccess");
                        // Chains only while still in UPPICS; once notifyFail has set UPFINISH, a
                        // late success does nothing.
                        if (PublishFeedCommentMgr.this.upstatus == UPPICS) {
                            // With three pictures, indexes 0 and 1 each start the next put; at
                            // index 2, 2 < 2 is false, so uploadData runs.
                            if (PublishFeedCommentMgr.this.uploadingPicIndex < picInfos.size() - 1) {
                                PublishFeedCommentMgr.this.uploadingPicIndex++;
                                PicInfo info = picInfos.get(PublishFeedCommentMgr.this.uploadingPicIndex);
                                asyncPutObj(getpathfromtoken(info.ossToken), info.path);

                            } else {
                                uploadData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion,
                                          ServiceException serviceException) {
                        // Any failed picture fails the publish; pictures already stored are not
                        // removed here.
                        PublishFeedCommentMgr.this.notifyFail();
                    }
                });
    }

    protected void uploadData() {
        // Set before the worker starts, so a publish called meanwhile is refused.
        upstatus = UPDATA;
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // Each picture becomes an object with its token, size, type and width/height as
                // "x"/"y", collected into the "picarr" array.
                ArrayList<Object> picobjlist = new ArrayList<>();
                for (PicInfo info : picInfos) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", info.ossToken);
                    map.put("fsize", "" + info.size);
                    map.put("ftype", info.format);
                    map.put("x", "" + info.w);
                    map.put("y", "" + info.h);
                    picobjlist.add(JsonUtils.mapToJsonObj(map));
                }
                JSONArray picArray = JsonUtils.listobjToJsonObj(picobjlist);
                HashMap<String, Object> map = new HashMap<>();
                // Sends uid, feedid, content, the shared token, the picture array and the reply id
                // as one JSON object.
                map.put("uid", uid + "");
                map.put("feedid", PublishFeedCommentMgr.this.feedid);
                map.put("content", strContent);
                map.put("pictoken", strToken);
                map.put("picarr", picArray);
                map.put("reply", replyid);

                String strJson = JsonUtils.mapObjToJson(map);
                String httpurl = "http://api.example/php/" + "uploaddata.php?act=publishfeedcomment&"
                        + UrlManagerUtils.getUrlSuffix();
                HttpSession session = new HttpSession();
                // The session's own encryption is turned off because the JSON is AES-encrypted
                // here and posted as the single "data" field.
                session.setUseEncrypt(false);
                String aeskey = EasyAES.encryptString(strJson);
                // If encryption returns an empty string, the publish fails before any HTTP
                // request.
                if (TextUtils.isEmpty(aeskey)) {
                    notifyFail();
                    return;
                }
                HashMap<String, String> postdata = new HashMap<>();
                postdata.put("data", aeskey);
                final HttpResult result = session
                        .post(httpurl, postdata);
                MessageManager.getInstance().syncRun(
                        new MessageManager.Runner() {
                            public void call() {
                                // Counts as success only when the request succeeded and the body
                                // is exactly "success".
                                if (result.isOk() && "success".equals(result.dataToString())) {
                                    notifySuccess();
                                } else {
                                    notifyFail();
                                }

                            }
                        });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, update);
    }

    /**
     * Runs through MessageManager.asyncRun; because delegate is nulled after reporting, a later
     * notify call in the same publish reports nothing.
     */
    protected void notifySuccess() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                PublishFeedCommentMgr.this.cleardata();
                if (delegate != null) {
                    delegate.onUploadFinish(true);
                    delegate = null;
                }
            }

        });

    }

    /**
     * Same reset as notifySuccess but reports false; reaching UPFINISH is what lets the next
     * publish start.
     */
    protected void notifyFail() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                PublishFeedCommentMgr.this.cleardata();
                if (delegate != null) {
                    delegate.onUploadFinish(false);
                    delegate = null;
                }
            }

        });

    }

}
