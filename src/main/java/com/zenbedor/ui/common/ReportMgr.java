/*
 * A singleton. Every public report method except addComicReport first asks through confirm, and
 * only a tap on 举报 runs report. report marks type + id as reported in the ConfMgr section
 * "report", shows a toast, then sends the type, rid and reason as JSON that is encrypted with
 * EasyAES and URL-encoded, on a NET pool thread, without reading the reply. Picture reports also
 * notify IReportObserver listeners synchronously so open lists can drop the picture; isPicReport
 * reads the key reportPic writes.
 */
package com.zenbedor.ui.common;

import android.content.Context;
import android.content.DialogInterface;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IReportObserver;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Reports content to the server after the user confirms. What this device reported is
 * remembered, so reported pictures stay out of its lists.
 */
public class ReportMgr {
    private static final String SECTION = "report";
    private static final ReportMgr inst = new ReportMgr();

    public static ReportMgr getInst() {
        return inst;
    }

    public boolean isPicReport(PicItem item) {
        // The key "pic" + id is the one report("pic", ...) stores.
        return ConfMgr.getBoolValue(SECTION, "pic" + item.id, false);
    }

    public void reportPic(final PicItem item, Context context) {
        confirm(context, "确定要举报这张图片吗？", new Runnable() {
            @Override
            public void run() {
                report("pic", "" + item.id, "");
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_REPORT,
                        new MessageManager.Caller<IReportObserver>() {
                            @Override
                            public void call() {
                                ob.IReportObserver_PicReport(item);
                            }
                        });
            }
        });
    }

    public void reportFeed(final FeedItem item, Context context) {
        confirm(context, "确定要举报这条日常吗？", new Runnable() {
            @Override
            public void run() {
                report("feed", "" + item.id, "");
            }
        });
    }

    public void reportAnim(final VideoItem item, Context context) {
        confirm(context, "确定要举报这个视频吗？", new Runnable() {
            @Override
            public void run() {
                report("anim", "" + item.id, "");
            }
        });
    }

    public void addComicReport(ComicInfoBase comic, String reason) {
        // Sent at once with no confirmation; reason is passed on as given.
        report("comic", comic.rid, reason);
    }

    /**
     * type is the kind of content commented on (feed, pic, anim).
     */
    public void reportComment(final String type, final CommentInfo info, Context context) {
        confirm(context, "确定要举报这条评论吗？", new Runnable() {
            @Override
            public void run() {
                // The stored key keeps the full "comment_" + type, so comments of different
                // content kinds are flagged apart.
                report("comment_" + type, info.rid, "");
            }
        });
    }

    private void confirm(Context context, String msg, final Runnable onYes) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton("举报", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onYes.run();
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void report(String type, String id, String reason) {
        // Stored before the request is even built, so the item counts as reported on this device
        // whatever the server does.
        ConfMgr.setBoolValue(SECTION, type + id, true, false);
        BaseToast.show("举报成功，我们会尽快处理");
        HashMap<String, String> map = new HashMap<String, String>();
        // The server gets only "comment" for every comment kind, e.g. "comment_pic" becomes
        // "comment".
        map.put("type", type.startsWith("comment") ? "comment" : type);
        map.put("rid", id);
        map.put("reason", reason);
        final String url;
        try {
            url = "http://server.example/app/server.php?act=report&data="
                    + URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(map)), "UTF-8")
                    + "&" + UrlManagerUtils.getUrlSuffix();
        } catch (Exception e) {
            // If encryption or encoding throws, nothing is sent, though the flag and toast above
            // have already happened.
            return;
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                // The reply is ignored.
                HttpSession.getString(url);
            }
        });
    }
}
