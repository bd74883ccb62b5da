/*
 * Keeps the user's comment likes, posts new comments and deletes comments over HTTP, as one
 * eagerly created singleton reached with getInst(). Each network action builds a
 * MessageManager.Runner and runs it on KwThreadPool's NET pool. The reply is then passed to
 * MessageManager.syncRun, where the shared flags, lists and counters are updated and toasts or
 * ResultDelegate callbacks fire. All posting methods share one busy flag, the static last-comment
 * text, and the spacing state that checkPostTime reads and reportPostTime writes after each
 * successful post. Only the pic-like list survives restarts: the constructor loads it and
 * saveCommentLikeArr writes it.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommentLikeMgr {

    /**
     * Created when the class is first loaded, so the constructor's file read happens on whichever
     * thread first touches CommentLikeMgr.
     */
    private static CommentLikeMgr instance = new CommentLikeMgr();
    /**
     * Name of the file under KwDirs.getDir(2) where saveCommentLikeArr writes a JSON map whose
     * "pic" key holds the pic-like id list.
     */
    String FileName = "commentlike.jpg";

    private String preMarkid;   //上一次发表评论的位置标记

    /**
     * Filled by addCommentLiked and held only in memory, so it starts empty on each launch.
     */
    private ArrayList<String> commentidarr = new ArrayList<>();
    private ArrayList<String> piccommentidarr = new ArrayList<>();
    /**
     * Anim-comment likes, memory only; never written to or read from the file.
     */
    private ArrayList<String> animcommentidarr = new ArrayList<>();
    /**
     * Feed-comment likes, memory only like the anim list.
     */
    private ArrayList<String> feedcommentidarr = new ArrayList<>();
    /**
     * Entries are the delete type joined with the comment rid, e.g. type "a" and rid "88" are
     * stored as "a88".
     */
    private ArrayList<String> deletecommentidarr = new ArrayList<>();
    //未存储到本地文件的修改次数
    int modifynum = 0;
    //命令控制，比如删除评论，之类的
    boolean bDeleting;
    //发表评论控制
    boolean bPostingComment = false;
    /**
     * Time in milliseconds of the last successful post counted by reportPostTime; it stays 0 until
     * the first one.
     */
    private long prePostTime = 0;
    /**
     * Number of successful posts in the current streak; checkPostTime turns it into the required
     * gap, and reportPostTime restarts it after a 10-minute pause.
     */
    private int posttime = 0;
    /**
     * Static text of the last comment that was sent successfully, shared by all post methods, so
     * text sent on a picture also blocks the same text on a video or music item.
     */
    public static String sPreComment;

    public static CommentLikeMgr getInst() {

        return instance;
    }


    private CommentLikeMgr() {

        // Loaded here so isPicCommentLiked answers from the saved list as soon as getInst() is
        // first used.
        loadCommentLikeArr();
    }


    //载入喜欢评论id
    void loadCommentLikeArr() {
        // Any failure while reading or parsing is swallowed, leaving piccommentidarr as the empty
        // list it started with.
        try {
            String filePath = KwDirs.getDir(2) + FileName;
            if (KwFileUtils.isExist(filePath)) {
                String strData = KwFileUtils.fileRead(filePath);
                Map<String, String> map = JsonUtils.jsonToMap(strData);
                String strPicList = map.get("pic");
                // Only the "pic" entry is read; the other like lists are never loaded from the
                // file.
                if (TextUtils.isEmpty(strPicList) == false) {
                    ArrayList<String> arr = JsonUtils.jsonToList(strPicList);
                    if (arr != null) {
                        piccommentidarr = arr;
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    //存储喜欢评论的id
    public void saveCommentLikeArr() {
        // modifynum counts unsaved changes and only addPicCommentLiked raises it, so a call with
        // nothing added skips the disk write.
        if (modifynum == 0) {
            return;
        }
        // Reset before writing, so the next call writes again only if another pic like was added
        // in between.
        modifynum = 0;
        Map<String, String> map = new HashMap<String, String>();
        String filePath = KwDirs.getDir(2)
                + FileName;
        // Only the pic list is written, matching what loadCommentLikeArr reads back.
        map.put("pic", JsonUtils.listToJson(piccommentidarr));
        KwFileUtils.writeFile(filePath, JsonUtils.mapToJson(map).getBytes());
    }

    public boolean isCommentLiked(String rid) {
        // Linear search over an in-memory list; addCommentLiked does not check for duplicates, so
        // an id can appear more than once.
        return commentidarr.indexOf(rid) != -1;

    }

    public void addCommentLiked(String rid) {
        commentidarr.add(rid);

    }

    //判断喜不喜欢
    public boolean isPicCommentLiked(String commentId) {
        if (piccommentidarr.indexOf(commentId) != -1) {
            //这个本地里有stored
            return true;
        }
        return false;
    }

    //增加喜欢
    public void addPicCommentLiked(String commentId) {
        // Caps the list: at 501 entries the oldest is dropped before the add, so it never holds
        // more than 501 ids, and the oldest likes are forgotten first.
        if (piccommentidarr.size() > 500) {
            piccommentidarr.remove(0);
        }
        // Marks the list dirty so that the next saveCommentLikeArr writes it.
        ++modifynum;
        piccommentidarr.add(commentId);
    }

    //提交喜欢的评论id
    public void postPicCommentLike(final CommentInfo info, final int picid) {

        MessageManager.Runner rr = new MessageManager.Runner() {
            @Override
            public void call() {
                String strUrl = "http://bang.example/apiphp/server.php?act=likepiccomment&rid="
                        + info.rid + "&picid=" + picid + "&userid=" + info.uid + "&" + UrlManagerUtils.getUrlSuffix();

                // Blocking request, which is why it runs inside a NET-pool job and not on the
                // caller's thread.
                String ret = HttpSession.getString(strUrl);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // An empty reply counts as a network failure; a retry-later toast is shown
                        // and nothing is recorded.
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("网络出问题了，待会再赞吧");
                            return;
                        }
                        // Only the exact reply "success" records the like locally; any other
                        // non-empty reply is dropped without a toast.
                        if ("success".equals(ret)) {
                            // Goes through addPicCommentLiked so that the size cap and the save
                            // counter both apply.
                            addPicCommentLiked(info.rid);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, rr);
    }


    //判断喜不喜欢anim评论
    public boolean isAnimCommentLiked(String commentId) {
        if (animcommentidarr.indexOf(commentId) != -1) {
            //这个本地里有stored
            return true;
        }
        return false;
    }

    //增加喜欢anim评论
    public void addAnimCommentLiked(String commentId) {
        animcommentidarr.add(commentId);
    }

    //提交喜欢的评论id
    public void postAnimCommentLike(final CommentInfo info, final int animid) {
        MessageManager.Runner rr = new MessageManager.Runner() {
            @Override
            public void call() {
                String strUrl = "http://bang.example/apiphp/server.php?act=likeanimcomment&rid="
                        + info.rid + "&animid=" + animid + "&userid=" + info.uid + "&" + UrlManagerUtils.getUrlSuffix();
                String ret = HttpSession.getString(strUrl);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("网络出问题了，待会再赞吧");
                            return;
                        }
                        if ("success".equals(ret)) {
                            // Anim likes stay in memory only; saveCommentLikeArr does not write
                            // them.
                            addAnimCommentLiked(info.rid);
                        }
                    }
                });

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, rr);
    }


    //判断喜不喜欢评论
    public boolean isFeedCommentLiked(String commentId) {
        if (feedcommentidarr.indexOf(commentId) != -1) {
            //这个本地里有stored
            return true;
        }
        return false;
    }

    //喜欢动态评论
    public void addFeedCommentLiked(String commentId) {
        feedcommentidarr.add(commentId);
    }

    //提交喜欢的评论id
    public void postFeedCommentLike(final CommentInfo info, final int feedid) {
        MessageManager.Runner rr = new MessageManager.Runner() {
            @Override
            public void call() {
                // Unlike the pic and anim like calls, no userid parameter is added here.
                String strUrl = "http://bang.example/apiphp/server.php?act=likefeedcomment&rid="
                        + info.rid + "&animid=" + feedid + "&" + UrlManagerUtils.getUrlSuffix();
                String ret = HttpSession.getString(strUrl);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("网络出问题了，待会再赞吧");
                            return;
                        }
                        if ("success".equals(ret)) {
                            addFeedCommentLiked(info.rid);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, rr);
    }



    /**
     * Checks run in order: busy flag, empty text, text equal to the last sent comment, more than
     * 140 chars, null item, then spacing; the first check that fails returns without sending, and
     * most of them show a toast.
     */
    public void postPicComment(final String text,final String replyID, final PicItem picitem,final ResultDelegate delegate) {

        if (bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }

        //限制连续发表
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Exact match only, so "abc " after "abc" is allowed.
        if (text.equals(sPreComment)) {
            BaseToast.show("重复的内容");
            return;
        }

        // Counts UTF-16 chars with String.length(), so 140 Chinese characters pass and 141 are
        // refused.
        if (text.length() > 140) {
            BaseToast.show("字数不能超过140");
            return;
        }

        if (picitem == null) {
            return;
        }

        // The place mark is "3" followed by the pic id, e.g. pic 42 gives "342"; after success
        // reportPostTime stores the same mark.
        if (checkPostTime("3" + picitem.id)) {
            return;
        }

        // Set before the job starts and cleared at the top of the reply handler, so a second tap
        // while waiting is refused.
        bPostingComment = true;

        //防抖界面
        final String uid = "" + ModMgr.getUserMgr().getUserID();

        MessageManager.Runner rr = new MessageManager.Runner() {
            @Override
            public void call() {

                // Starts from the common suffix parameters, then adds author, target id, text and
                // reply id.
                HashMap<String, String> params = UrlManagerUtils.getUrlSuffixMap();
                params.put("author", uid);
                params.put("pic", "" + picitem.id);
                params.put("content", text);
                params.put("reply", replyID);
                String ret = HttpSession.getStringByPost("http://mobile.example/piccommentpublish", params, true);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        bPostingComment = false;
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }

                        // A reply that does not parse to a map counts as a failure.
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strRet = map.get("success");
                        // Only "success":"ok" counts: the text becomes sPreComment, the delegate
                        // gets true, and the spacing state is updated; the delegate never receives
                        // false from this method.
                        if ("ok".equals(strRet)) {
                            sPreComment = text;
                            if (delegate != null){
                                delegate.onResult(true);
                            }
                            // Counted only after the server accepts the post, so failed sends do
                            // not lengthen the required gap.
                            reportPostTime("3" + picitem.id);
                            BaseToast.show("发送评论成功");


                        }else{
                            BaseToast.show("发送评论失败，请稍后再试");
                        }






                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, rr);




    }


    //发表动画评论
    public void postAnimComment(final String text, final String replyID, final VideoItem animitem,final ResultDelegate delegate) {

        if (bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }

        //限制连续发表
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.equals(sPreComment)) {
            BaseToast.show("重复的内容");
            return;
        }

        if (animitem == null) {
            return;
        }

        if (text.length() > 140) {
            BaseToast.show("字数不能超过140");
            return;
        }

        // "2" plus the video id, e.g. video 7 gives "27".
        if (checkPostTime("2" + animitem.id)) {
            return;
        }

        //防抖
        bPostingComment = true;

        final String uid = "" + ModMgr.getUserMgr().getUserID();

        final MessageManager.Runner rr = new MessageManager.Runner() {
            @Override
            public void call() {
                //正式发送
                HashMap<String, String> params = UrlManagerUtils.getUrlSuffixMap();
                params.put("author", uid);
                params.put("anim", "" + animitem.id);
                params.put("content", text);
                params.put("reply", replyID);
                String ret = HttpSession.getStringByPost("http://mobile.example/animcommentpublish", params, true);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {

                        bPostingComment = false;

                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }

                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strRet = map.get("success");
                        if ("ok".equals(strRet)) {

                            sPreComment = text;
                            if (delegate != null){
                                delegate.onResult(true);
                            }
                            reportPostTime("2" + animitem.id);
                            BaseToast.show("发送评论成功");
                        }else{
                            BaseToast.show("发送评论失败，请稍后再试");
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, rr);

    }


    //发表漫画评论 replyid: 要回复的评论id，为空则不回复，reply对象是漫画
    void postComicComment(final String text, final ComicInfoBase comicInfo,final String replyID, final ResultDelegate delegate) {

        if (bPostingComment) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }

        //不能一样
        if (!TextUtils.isEmpty(sPreComment) && sPreComment.length() > 20 && text.length() > 20 && (text.contains(sPreComment) || sPreComment.contains(text))) {

            BaseToast.show("连续发表一样的评论，你是机器人吗？");
            return;
        }

        // "1" plus the comic rid, e.g. rid "abc" gives "1abc".
        if (checkPostTime("1" + comicInfo.rid)) {
            return;
        }

        bPostingComment = true;

        //防抖
        final String uid = "" + ModMgr.getUserMgr().getUserID();
        final MessageManager.Runner rr = new MessageManager.Runner() {
            @Override
            public void call() {
                //正式发送
                String url = "http://mobile.example/commentpublish";
                HashMap<String, String> params  = UrlManagerUtils.getUrlSuffixMap();
                params.put("author", uid);
                params.put("work", comicInfo.rid);
                // Section and pic are fixed to "0", so the comment targets the whole comic work.
                params.put("section", "0");
                params.put("pic", "0");
                params.put("content", text);
                // The reply field is sent only when replyID is not empty; the other post methods
                // always add it.
                if (!TextUtils.isEmpty(replyID)) {
                    params.put("reply", replyID);
                }

                String ret = HttpSession.getStringByPost(url, params, true);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        bPostingComment = false;
                        if (TextUtils.isEmpty(ret)) {

                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }

                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strRet = map.get("success");
                        if ("ok".equals(strRet)) {

                            sPreComment = text;
                            if (delegate != null){
                                delegate.onResult(true);
                            }
                            reportPostTime("1" + comicInfo.rid);
                            BaseToast.show("发送评论成功");
                        }else{
                            BaseToast.show("发送评论失败，请稍后再试");
                        }
                    }
                });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.NET, rr);


    }



    //检查评论时间间隔，间隔太短返回true
    protected boolean checkPostTime(String markid) {
        //注册未满三天的用户限制评论频率，同一个地方连续发表不受限
        if (ModMgr.getUserMgr().getUserItem().getFuDay() < 3) {

            // No post has been recorded since launch, so there is nothing to space from.
            if (TextUtils.isEmpty(preMarkid)) {
                return false;
            }

            // Posting again at the same place as the last post is not limited.
            if (markid.equals(preMarkid)) {
                return false;
            }



            long now = (new Date()).getTime();
            long delta = now - prePostTime;

            // The required gap is 30 s per post in the streak, capped at 4 posts: posttime 1 gives
            // 30000 ms, 3 gives 90000, and 6 gives min(6,4)*30000 = 120000; with posttime 0 the
            // gap is 0 and nothing is blocked.
            int t = Math.min(posttime, 4) * 30 * 1000;
            // E.g. with posttime 2, t is 60000, so a post 45000 ms after the last one is refused
            // and the toast shows 60 seconds.
            if (delta < t) {//30,60,90,120,120,120
                BaseToast.show("您的评论时间间隔是" + t / 1000 + "秒");
                return true;
            }
        }

        return false;
    }

    //防范spam
    protected void reportPostTime(String markid) {

        // Mirrors checkPostTime: users with getFuDay() of 3 or more leave the spacing state
        // untouched.
        if (ModMgr.getUserMgr().getUserItem().getFuDay() >= 3) {
            return;
        }

        long now = (new Date()).getTime();
        // A gap of more than 600000 ms since the last post restarts the streak, so posttime
        // becomes 1 below and the next required gap is back to 30 s.
        if (prePostTime != 0 && (now - prePostTime > 10 * 60 * 1000)) {//10分钟以上,清零
            posttime = 0;
        }
        prePostTime = now;
        // Remembered so that the next post at this same place skips the gap check.
        preMarkid =  markid;
        ++posttime;

    }


    //是否有了删除的记录
    public boolean isCommentDel(String commentrid){
        // Expects the joined type-plus-rid form that deleteComment stores.
        return deletecommentidarr.indexOf(commentrid) >= 0;
    }

    public void deleteComment(final CommentInfo commentInfo, final String type, final int contentid, final ResultDelegate delegate){

        // Only one delete runs at a time; a call made while another is pending returns without
        // calling its delegate.
        if (bDeleting)
            return;
        bDeleting = true;

        MessageManager.Runner rr = new MessageManager.Runner() {
            @Override
            public void call() {

                String url = "http://bang.example/apiphp/server.php?act=";
                url += "delcomment";

                // The rid, type and content id travel as one JSON map, encrypted with EasyAES and
                // URL-encoded, in the single data parameter.
                Map<String, String> map = new HashMap<>();

                map.put("rid",  commentInfo.rid);
                map.put("type", type);
                map.put("cid", "" + contentid);
                String data = null;
                try {
                    data = JsonUtils.mapToJson(map);
                    data = EasyAES.encryptString(data);
                    data = URLEncoder.encode(data,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    data = "";
                }
                url += "&data=" + data + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(url);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Cleared first so that a new delete can start whatever the outcome.
                        bDeleting = false;
                        if (!TextUtils.isEmpty(ret)) {
                            Map<String, String> map = JsonUtils.jsonToMap(ret);
                            if (map != null) {
                                String strRet = map.get("success");
                                // Both "ok" and "already" mark the comment as deleted locally, so
                                // isCommentDel reports it after either reply.
                                if ("ok".equals(strRet) || "already".equals(strRet))
                                    deletecommentidarr.add(type + commentInfo.rid);
                                // "ok" with a delegate gives onResult(true) and returns, while
                                // "ok" without one ends with no callback; "already" shows a toast,
                                // then falls through to onResult(false); empty, unparsable or
                                // other replies also give onResult(false).
                                if ("ok".equals(strRet)) {
                                    if (delegate != null) {
                                        delegate.onResult(true);
                                        return;
                                    }

                                } else if ("already".equals(strRet)) {
                                    BaseToast.show("已经删除了,刷新就可以");
                                }
                            }
                        }
                        if (delegate != null)
                            delegate.onResult(false);
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, rr);
    }



    /**
     * Same flow and checks as postAnimComment, but posts to the music endpoint with a "music"
     * parameter.
     */
    public void postMusicComment(final String text, final String replyID, final MusicItem musicitem, final ResultDelegate delegate) {

        if (bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }

        //限制连续发表
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.equals(sPreComment)) {
            BaseToast.show("重复的内容");
            return;
        }

        if (musicitem == null) {
            return;
        }

        if (text.length() > 140) {
            BaseToast.show("字数不能超过140");
            return;
        }

        // Uses the same "2" prefix as anim comments, so a music item and a video with equal ids
        // count as one place for the spacing check.
        if (checkPostTime("2" + musicitem.id)) {
            return;
        }

        //防抖
        bPostingComment = true;

        final String uid = "" + ModMgr.getUserMgr().getUserID();

        MessageManager.Runner rr = new MessageManager.Runner() {
            @Override
            public void call() {
                //正式发送
                HashMap<String, String> params = UrlManagerUtils.getUrlSuffixMap();
                params.put("author", uid);
                params.put("music", "" + musicitem.id);
                params.put("content", text);
                params.put("reply", replyID);
                String ret = HttpSession.getStringByPost("http://mobile.example/musiccommentpublish", params, true);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {

                        bPostingComment = false;

                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }

                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strRet = map.get("success");
                        if ("ok".equals(strRet)) {

                            sPreComment = text;
                            if (delegate != null){
                                delegate.onResult(true);
                            }
                            reportPostTime("2" + musicitem.id);
                            BaseToast.show("发送评论成功");
                        }else{
                            BaseToast.show("发送评论失败，请稍后再试");
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, rr);

    }





}
