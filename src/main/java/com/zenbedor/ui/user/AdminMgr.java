/*
 * Sends administrator actions to the server: banning a user after a confirmation dialog, deleting
 * a daily post or a picture, approving a picture, recording a checked picture id and clearing a
 * server cache. Every call builds a SocialMgr.Request, which starts as soon as it is created, and
 * the result is shown as a toast once the reply is back on the main thread. Nothing is changed
 * locally.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理员操作：禁言用户、删日常、删图、审核通过、清服务器缓存
 */
public class AdminMgr {
    static final String ADMIN_URL = "http://api.example/fuciyuanphp/server.php?act=";

    private static AdminMgr _inst = new AdminMgr();

    public static AdminMgr getInstance() {
        return _inst;
    }

    /**
     * Packs the acting user's id as uid and the target id as rid into the encrypted data
     * parameter. Success needs a JSON reply whose success field is "ok". A null okTip makes the
     * call silent on both success and failure, as setCheckRecentPicID uses it.
     */
    void adminAct(final String act, int rid, final String okTip) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", "" + ModMgr.getUserMgr().getUserID());
        map.put("rid", "" + rid);
        // Creating the anonymous Request is enough to send it, so no reference is kept.
        new SocialMgr.Request(ADMIN_URL + act + "&data=" + SocialMgr.encode(map) + "&" + UrlManagerUtils.getUrlSuffix()) {
            @Override
            void onResult(String ret) {
                if (SocialMgr.isOk(ret)) {
                    if (okTip != null) BaseToast.show(okTip);
                } else if (okTip != null) {
                    BaseToast.show("操作失败");
                }
            }
        };
    }

    public void forbiduser(final UserItem user, Context ctx) {
        new AlertDialog.Builder(ctx).setMessage("确定要禁言 " + user.name + " 吗?")
                .setPositiveButton("禁言", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent only through the positive button. user.id is the target, and the
                        // acting admin's id comes from the user module inside adminAct.
                        adminAct("forbiduser", user.id, "已禁言");
                    }
                }).setNegativeButton("取消", null).show();
    }

    public void delfeed(FeedItem feed, Context ctx) {
        adminAct("delfeed", feed.id, "删除成功,刷新列表即可");
    }

    public void deletePic(PicItem pic, Context ctx) {
        adminAct("delpic", pic.id, "删除成功,刷新列表即可");
    }

    public void setSafePic(PicItem pic, Context ctx) {
        adminAct("safepic", pic.id, "已审核通过");
    }

    public void setCheckRecentPicID(int picid) {
        adminAct("checkrecentpic", picid, null);
    }

    /**
     * Unlike adminAct, only the action name forms the request, with no data parameter. Success
     * here is the bare reply "ok" rather than a JSON field, and name, when given, is put in front
     * of the toast text.
     */
    public void adminClearServerCache(String act, final String name) {
        new SocialMgr.Request(ADMIN_URL + act + "&" + UrlManagerUtils.getUrlSuffix()) {
            @Override
            void onResult(String ret) {
                BaseToast.show((TextUtils.isEmpty(name) ? "" : name) + ("ok".equals(ret) ? "缓存已清除" : "缓存清除失败"));
            }
        };
    }
}
