/*
 * Groups the social features that talk to the server: opening a user's profile screen, loading a
 * user's info and like count, following, granting score for a watched reward video, tracking new
 * messages and deleting the account. Each server call is a Request subclass that fetches its URL
 * on the network pool and handles the reply on the main thread, and encode packs the parameters
 * that identify users. Message state is split between recentmsgid in memory and the read id and
 * deleted ids saved in appconfig. Changes are announced to INewTagObserver listeners.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.ui.common.ResultDelegate;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 社交相关：用户主页、用户信息、关注、消息提醒、肉肉（积分）和激励视频、注销账号
 */
public class SocialMgr {
    static final String SOCIAL_URL = "http://server.example/php/community/social.php?act=";
    public static final int REWARD_SCORE = 5;

    private static SocialMgr _inst = new SocialMgr();

    public static SocialMgr getInstance() {
        return _inst;
    }

    /**
     * The newest message id the server reported during this run. 0 means it is not known yet,
     * which lets requestRecentMsg query again.
     */
    int recentmsgid = 0;

    public void showUserActivity(UserItem user) {
        showUserActivity(user, 0);
    }

    public void showUserActivity(UserItem user, int tab) {
        if (user == null) {
            return;
        }
        // Starts from the current activity when there is one, and otherwise from MainActivity's
        // instance. The tab index travels in the same bundle as the user, under "tab".
        Context ctx = App.getInstance().getCurActivity();
        if (ctx == null) {
            ctx = MainActivity.getInstance();
        }
        Intent intent = new Intent(ctx, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putSerializable("tab", tab);
        intent.putExtra("user", bundle);
        ctx.startActivity(intent);
    }

    /**
     * The map becomes JSON, is encrypted with EasyAES and is then URL-encoded for the query. Any
     * exception gives an empty string, so the request still goes out, with an empty data
     * parameter.
     */
    static String encode(Map<String, String> map) {
        try {
            return URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(map)), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 在线程里请求url，回到主线程把结果交给onResult
     */
    static abstract class Request extends MessageManager.Runner {
        String url;
        String ret;

        /**
         * The job is queued in the constructor, so creating an anonymous subclass sends the
         * request at once. url is assigned before queuing so that the worker sees it.
         */
        Request(String u) {
            url = u;
            KwThreadPool.runThread(KwThreadPool.JobType.NET, this);
        }

        @Override
        public void call() {
            // Runs on the network thread. The reply, which may be null or empty, is then passed to
            // onResult on the main thread, where subclasses can update views and shared state.
            ret = HttpSession.getString(url);
            MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    onResult(ret);
                }
            });
        }

        abstract void onResult(String ret);
    }

    /**
     * True only for a non-empty JSON reply whose success field is exactly "ok".
     */
    static boolean isOk(String ret) {
        Map<String, String> map = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
        return map != null && "ok".equals(map.get("success"));
    }

    public void fetchUserInfo(final UserItem user, final ResultDelegate rd) {
        new Request(SOCIAL_URL + "getuserinfo&id=" + user.id + "&" + UrlManagerUtils.getUrlSuffix()) {
            @Override
            void onResult(String ret) {
                Map<String, String> m = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
                // A missing, unparsable or empty reply reports false and leaves user untouched.
                if (m == null || m.isEmpty()) {
                    if (rd != null) rd.onResult(false);
                    return;
                }
                // Name and picture are kept when the reply lacks them. The numeric fields fall
                // back to 0, while forbdeadline and regtime take the map's value, null when
                // absent.
                if (m.get("name") != null) user.name = m.get("name");
                if (m.get("upic") != null) user.upic = m.get("upic");
                user.stat = StringUtils.String2Int(m.get("stat"), 0);
                user.forbdeadline = m.get("forbdeadline");
                user.admintype = StringUtils.String2Int(m.get("admintype"), 0);
                // Accepts either "true" or "1". Anything else, absence included, is false.
                user.bvip = "true".equals(m.get("bvip")) || "1".equals(m.get("bvip"));
                user.fannum = StringUtils.String2Int(m.get("fannum"), 0);
                user.follownum = StringUtils.String2Int(m.get("follownum"), 0);
                user.score = StringUtils.String2Int(m.get("score"), 0);
                user.regtime = m.get("regtime");
                // the logged-in user's fans since they last opened their fan list, for the header's badge
                final int newFans = user.fannum - ConfMgr.getIntValue("appconfig", ConfDef.KEY_APP_USERFANS, 0);
                // The badge is only for the signed-in user. For example, 12 fans now against 9
                // stored gives newFans 3; a result of 0 or less sends nothing.
                if (user.id == ModMgr.getUserMgr().getUserID() && newFans > 0) {
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new MessageManager.Caller<INewTagObserver>() {
                        @Override
                        public void call() {
                            ob.INewTagObserver_UpdateNewFans(newFans);
                        }
                    });
                }
                if (rd != null) rd.onResult(true);
            }
        };
    }

    public void fetchUserInfoCount(final UserItem user, final ResultDelegate rd) {
        new Request(SOCIAL_URL + "getuserlikenum&id=" + user.id + "&" + UrlManagerUtils.getUrlSuffix()) {
            @Override
            void onResult(String ret) {
                // The reply is a bare number, not JSON; for example " 42 " trims to 42. Anything
                // that is not numeric reports false.
                if (TextUtils.isEmpty(ret) || !StringUtils.isNumeric(ret.trim())) {
                    if (rd != null) rd.onResult(false);
                    return;
                }
                user.mPicLike = StringUtils.String2Int(ret.trim(), 0);
                if (rd != null) rd.onResult(true);
            }
        };
    }

    public void followuser(final boolean bfollow, final UserItem user, final ResultDelegate rd) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "" + ModMgr.getUserMgr().getUserID());
        map.put("to", "" + user.id);
        map.put("follow", bfollow ? "1" : "0");
        new Request(SOCIAL_URL + "followuser&data=" + encode(map) + "&" + UrlManagerUtils.getUrlSuffix()) {
            @Override
            void onResult(String ret) {
                boolean ok = isOk(ret);
                if (ok) {
                    // Counts are adjusted locally rather than fetched again: the target gains or
                    // loses one fan, and the signed-in user gains or loses one follow.
                    user.fannum += bfollow ? 1 : -1;
                    ModMgr.getUserMgr().getUserItem().follownum += bfollow ? 1 : -1;
                } else {
                    BaseToast.show("网络不给力,请稍后再试");
                }
                if (rd != null) rd.onResult(ok);
            }
        };
    }

    /**
     * Updates the local score first, then tells observers the amount of the change, not the new
     * total.
     */
    public void changeScore(final int num) {
        ModMgr.getUserMgr().changeScore(num);
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new MessageManager.Caller<INewTagObserver>() {
            @Override
            public void call() {
                ob.INewTagObserver_ScoreChange(num);
            }
        });
    }

    /**
     * 激励视频看完，服务器加肉肉
     */
    public void setRewardVideoScore() {
        // Users who are not logged in get nothing. The server is asked to add REWARD_SCORE, and
        // the local score changes only after it confirms.
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", "" + ModMgr.getUserMgr().getUserID());
        map.put("score", "" + REWARD_SCORE);
        new Request(SOCIAL_URL + "rewardscore&data=" + encode(map) + "&" + UrlManagerUtils.getUrlSuffix()) {
            @Override
            void onResult(String ret) {
                if (isOk(ret)) {
                    changeScore(REWARD_SCORE);
                }
            }
        };
    }

    public void initRewardAd() {
        LocalADMgr.getInstance().loadRewardAd();
    }

    public void showRewardVideo(String source, Activity act) {
        // A user who is not logged in is sent to login instead of the ad.
        if (!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(act);
            return;
        }
        LocalADMgr.getInstance().showRewardAdActivity(act);
    }

    /**
     * 查询最新消息id，比看过的新就提示有新消息
     */
    public void requestRecentMsg(boolean bforce) {
        // Unless forced, one known id is enough for the session. Nothing is queried for a user who
        // is not logged in.
        if (!ModMgr.getUserMgr().isLogin() || (recentmsgid > 0 && !bforce)) {
            return;
        }
        new Request(SOCIAL_URL + "getrecentmsgid&id=" + ModMgr.getUserMgr().getUserID() + "&" + UrlManagerUtils.getUrlSuffix()) {
            @Override
            void onResult(String ret) {
                // Replies that are not numeric, or not positive, are dropped and the previous id
                // is kept.
                int id = TextUtils.isEmpty(ret) ? 0 : StringUtils.String2Int(ret.trim(), 0);
                if (id <= 0) {
                    return;
                }
                recentmsgid = id;
                // Observers get 1 when the id is newer than the last one read, and 0 otherwise.
                // The count is a flag, not a number of messages.
                notifyMessage(needLoadNewMessage() ? 1 : 0);
            }
        };
    }

    void notifyMessage(final int count) {
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new MessageManager.Caller<INewTagObserver>() {
            @Override
            public void call() {
                ob.INewTagObserver_UpdateMessage(count);
            }
        });
    }

    public boolean needLoadNewMessage() {
        // For example, recentmsgid 40 with readmsgid 35 gives true. Before any fetch recentmsgid
        // is 0, so this gives false.
        return recentmsgid > ConfMgr.getIntValue("appconfig", "readmsgid", 0);
    }

    public void loadedNewMessage(int msgid) {
        // The stored read id only moves forward; an older msgid leaves it as it is. The badge is
        // cleared in either case.
        if (msgid > ConfMgr.getIntValue("appconfig", "readmsgid", 0)) {
            ConfMgr.setIntValue("appconfig", "readmsgid", msgid, false);
        }
        notifyMessage(0);
    }

    /**
     * Resets both the in-memory id and the saved read and deleted ids, so the next
     * requestRecentMsg queries again.
     */
    public void clearMessageId() {
        recentmsgid = 0;
        ConfMgr.setIntValue("appconfig", "readmsgid", 0, false);
        ConfMgr.setStringValue("appconfig", "delmsgids", "", false);
        notifyMessage(0);
    }

    public boolean isMsgdel(int msgid) {
        // Deleted ids are kept as a comma list, and wrapping both sides in commas stops partial
        // matches. With "3,15", id 15 matches ",15," while id 5 does not.
        return ("," + ConfMgr.getStringValue("appconfig", "delmsgids", "") + ",").contains("," + msgid + ",");
    }

    public void delMsg(int msgid) {
        String ids = ConfMgr.getStringValue("appconfig", "delmsgids", "");
        // Appends without checking for duplicates; the first id is stored without a leading comma.
        ConfMgr.setStringValue("appconfig", "delmsgids", TextUtils.isEmpty(ids) ? "" + msgid : ids + "," + msgid, false);
    }

    public void deleteAccount(Context ctx) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", "" + ModMgr.getUserMgr().getUserID());
        new Request(SOCIAL_URL + "delaccount&data=" + encode(map) + "&" + UrlManagerUtils.getUrlSuffix()) {
            @Override
            void onResult(String ret) {
                if (isOk(ret)) {
                    // The local session is logged out only after the server confirms. A failure
                    // leaves the user signed in.
                    ModMgr.getUserMgr().logout();
                    BaseToast.show("账号已注销");
                } else {
                    BaseToast.show("注销失败,请稍后再试");
                }
            }
        };
    }
}
