/*
 * Posts a comment on a picture, with an optional attached image. Without an image path the call
 * goes straight to CommentLikeMgr. With one, postPicComment checks and sets the busy flag and
 * uploads the image to OSS; post then sends the comment with the object key on a NET pool thread,
 * and done clears the flag and reports through MessageManager.
 */
package com.zenbedor.mod.manager;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Posts picture comments. A text comment goes through CommentLikeMgr; a comment with a picture
 * first puts the picture to OSS, then posts the comment with its OSS key.
 */
public class CommentMgr {
    private static CommentMgr instance = new CommentMgr();

    private String bucket = "your-oss-bucket";
    /**
     * Set when an image upload starts and cleared only in done, so a second image comment is
     * refused until the first one succeeds or fails.
     */
    boolean bPostingComment = false;

    public static CommentMgr getInst() {
        return instance;
    }

    public void postPicComment(final String text, final String replyID, final PicItem picitem,
                               String picPath, final ResultDelegate delegate) {
        // This branch comes before the busy and length checks, so text-only comments are not
        // subject to them here.
        if (TextUtils.isEmpty(picPath)) {
            CommentLikeMgr.getInst().postPicComment(text, replyID, picitem, delegate);
            return;
        }
        if (bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }
        if (text.length() > 140) {
            BaseToast.show("字数不能超过140");
            return;
        }
        // A null picitem returns without a toast, before the flag is set.
        if (picitem == null) {
            return;
        }
        bPostingComment = true;
        KwDate d = new KwDate();
        // The key joins today's date, a random number below 1000000, the user id and the picture's
        // extension; post sends the same key as pictoken.
        final String key = "tmp/piccommentpic/" + d.today() + "_" + new Random().nextInt(1000000)
                + ModMgr.getUserMgr().getUserID() + "." + KwFileUtils.getFileExtension(picPath);
        OSS oss = App.getInstance().getOssClient();
        oss.asyncPutObject(new PutObjectRequest(bucket, key, picPath),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        post(text, replyID, picitem, key, delegate);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // An OSS failure ends here without posting; done still clears the flag.
                        done(false, delegate);
                    }
                });
    }

    void post(final String text, final String replyID, final PicItem picitem, final String key,
              final ResultDelegate delegate) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = UrlManagerUtils.getUrlSuffixMap();
                params.put("author", "" + ModMgr.getUserMgr().getUserID());
                params.put("pic", "" + picitem.id);
                params.put("content", text);
                params.put("reply", replyID);
                params.put("pictoken", key);
                String ret = HttpSession.getStringByPost("http://mobile.example/piccommentpublish", params, true);
                // An empty reply counts as failure; otherwise success needs the success field to
                // equal ok.
                Map<String, String> map = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
                done(map != null && "ok".equals(map.get("success")), delegate);
            }
        });
    }

    void done(final boolean bok, final ResultDelegate delegate) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                bPostingComment = false;
                BaseToast.show(bok ? "发送评论成功" : "发送评论失败，请稍后再试");
                // The delegate hears only of success; a failure shows just the toast.
                if (bok && delegate != null) {
                    delegate.onResult(true);
                }
            }
        });
    }
}
