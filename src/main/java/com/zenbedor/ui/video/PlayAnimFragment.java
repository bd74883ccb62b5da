/*
 * Plays one video item full-width over its cover image and adds user info, a like button with
 * double-tap liking, and a paged comment panel. Playback starts only while the fragment is the
 * visible page: setUserVisibleHint registers the fragment on the EventBus and then asks
 * VideoCacheMgr for a play URL, or plays animitem.url directly when mUseProxy is off. The
 * subscriber methods then set the Uri on the VideoView and start it. Playback errors are counted
 * and trigger a new request. The comment panel creates its RequestDispatcher the first time it
 * opens, and commentdel fills the adapter from each response. onCreateView must run first, because
 * the visibility and event paths check mVVMediaPlayer for null.
 */
package com.zenbedor.ui.video;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.event.CacheFailedEvent;
import com.zenbedor.ui.video.event.DownloadCacheEvent;
import com.zenbedor.ui.video.event.LocalCacheEvent;
import com.zenbedor.ui.video.event.OnlineCacheEvent;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements LikeRefreshDelegate so it can pass itself to AnimLikeMgr.postLike; its refresh()
 * redraws the like icon and count.
 */
public class PlayAnimFragment extends BaseSwipeFragment implements AnimLikeMgr.LikeRefreshDelegate{

    /**
     * Used as the page name for MobclickAgent.onPageStart and onPageEnd.
     */
    public static final String Tag = "PlayAnimFragment";

    /**
     * Read from the "anim" argument in onCreateView; the click, like, comment and cache handlers
     * all dereference it.
     */
    VideoItem animitem;

    View rootview = null;
    VideoView mVVMediaPlayer;
    ImageView mAnimCover;
    ProgressBar progressBar;
    KwTimer timer;
    private SurfaceView surfaceView;
    int seekprogress;
    boolean bseek;
    ImageWorker m_imgWorker;
    View morebtn;
    View likebtn;
    /**
     * Holds the wall-clock time at view creation until the first prepare, which replaces it with
     * the elapsed time. The check in onPrepared tells the two apart: a timestamp is far above
     * 3,600,000, while an elapsed time such as 800 ms is below it and is kept on later prepares.
     */
    private long mPrePlayTime;
    /**
     * Counts errors that onError handles. Once it exceeds 3, so from the fifth error on, onError
     * only shows a toast with the codes and stops requesting again.
     */
    private int mErrorCnt = 0;

    CommentListAdapter commentAdapter;
    View commentshowbtn;
    View commentpanel;
    ListView commentlist;
    View commentheadview;
    String source;

    String replyID ="";
    String replyName = "";
    /**
     * Prevents a second next-page request while one is in flight; commentdel clears it when the
     * response arrives.
     */
    boolean bloadMoreComment = false;
    /**
     * Copied from hasMorePage after each non-empty comment page; while false, scrolling to the top
     * loads nothing.
     */
    boolean bneedMoreComment = false;
    /**
     * Set only by a user touch-scroll, so reaching row 0 through layout or a programmatic scroll
     * does not fetch older comments.
     */
    boolean binitscroll = false;
    /**
     * The list row count before a later page is added; commentdel uses it to restore the scroll
     * position.
     */
    int commentpagesize = 0;

    /**
     * Stores the item and source in the arguments. With a null item no arguments are set at all,
     * so the source is dropped as well.
     */
    public static final PlayAnimFragment newInstance(VideoItem item,
                                                     String source) {
        PlayAnimFragment f = new PlayAnimFragment();
        if (item != null) {
            Bundle args = new Bundle(1);
            args.putSerializable("anim", item);
            // Stored as a Serializable, so onCreateView reads it back with getSerializable and a
            // String cast.
            args.putSerializable("source", source);
            f.setArguments(args);
        }
        return f;
    }

    public PlayAnimFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable serialanim = bundle.getSerializable("anim");
            // source is read only when an item is present.
            if (serialanim != null) {
                animitem = (VideoItem) serialanim;
                source = (String) bundle.getSerializable("source");
            }
        }

        rootview = inflater.inflate(R.layout.play_activity, container, false);
        mPrePlayTime = System.currentTimeMillis();
        surfaceView = (SurfaceView) rootview.findViewById(R.id.surfaceView);
        m_imgWorker = new ImageWorker(MainActivity.getInstance(),200,200);

        ImageView userpic = (ImageView)rootview.findViewById(R.id.userface);
        m_imgWorker.loadImage("",animitem.upic,userpic);

        View userlayer = rootview.findViewById(R.id.userlayer);
        userlayer.setOnClickListener(onclick);
        TextView username = (TextView)rootview.findViewById(R.id.username);
        username.setText(animitem.uname);

        TextView usercontent = (TextView)rootview.findViewById(R.id.usercontent);
        usercontent.setText(animitem.description);

        // This looks up the same view id as surfaceView, so both fields refer to one view. The
        // layout params taken from surfaceView are applied to this view and to the cover image.
        mVVMediaPlayer = (VideoView) rootview.findViewById(R.id.surfaceView);
        mAnimCover = (ImageView) rootview.findViewById(R.id.animcover);

        // The cover shows the thumbnail until playback is prepared; onPrepared hides it.
        m_imgWorker.loadImage("",animitem.thumb,mAnimCover);

        mVVMediaPlayer.setOnClickListener(onclick);

        morebtn = rootview.findViewById(R.id.morebtn);
        morebtn.setOnClickListener(onclick);

        likebtn = rootview.findViewById(R.id.likebtn);
        likebtn.setOnClickListener(onclick);
        setLikeStatus();

        View doubleview = rootview.findViewById(R.id.doublepanel);
        doubleview.setOnClickListener(onclick);

        View returnbtn = rootview.findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(onclick);

        progressBar = (ProgressBar) rootview.findViewById(R.id.progress);

        int fw = animitem.width;
        int fh = animitem.height;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        // Keeps the item's aspect ratio at full screen width. For example, a 1080-pixel device
        // with a 480x640 item gives 1080*640/480 = 1440. The multiplication comes first so that
        // integer division does not truncate the ratio. A zero width, which would divide by zero,
        // falls back to the full screen height.
        if (fw != 0) {
            lp.height = (DeviceInfo.WIDTH * fh / fw);
        } else
            lp.height = DeviceInfo.HEIGHT;

        lp.width = DeviceInfo.WIDTH;

        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mVVMediaPlayer.setLayoutParams(lp);
        mAnimCover.setLayoutParams(lp);

        mVVMediaPlayer.setOnClickListener(onclick);
        // On completion the video restarts and is set to loop. The play-over event is tracked once
        // per fragment, and never when the source is "myanim".
        mVVMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
                if (!mlogover) {
                    if (!"myanim".equals(source))
                        UmengEventTracker.trackPlayAnimOver(animitem);
                    mlogover = true;
                }

            }
        });

        mVVMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mPrePlayTime > 3600 * 1000) {
                    mPrePlayTime = System.currentTimeMillis() - mPrePlayTime;
                }
                // The cover stays visible until 500 ms after the player reports prepared.
                MessageManager.getInstance().asyncRun(500, new MessageManager.Runner() {
                    @Override
                    public void call() {
                        mAnimCover.setVisibility(View.GONE);
                    }
                });

            }
        });

        // Sorts errors by (what, extra). I/O errors make VideoCacheMgr continue fetching the play
        // URL on the MessageManager thread. Malformed and all other errors check the cached file
        // when the proxy is in use and then request the URL again. Returning true marks the error
        // as handled, so VideoView neither shows its own error dialog nor calls the completion
        // listener.
        mVVMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                if (mErrorCnt > 3) {
                    BaseToast.show("重试播放错误，请截图联系官方。错误码：" + what + ", " + extra);
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO
                        || what == 260 && extra == MediaPlayer.MEDIA_ERROR_IO
                        || what == 261 && extra == MediaPlayer.MEDIA_ERROR_IO) {
                    // I/O error: let the cache manager continue fetching the play url
                    mErrorCnt++;
                    MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            VideoCacheMgr.getInst().continueRequestMVPlayUrl(animitem, "MP4");
                        }
                    });
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == 0
                        || what == 260 && extra == MediaPlayer.MEDIA_ERROR_MALFORMED
                        || what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    mErrorCnt++;
                    if (mUseProxy)
                        VideoCacheMgr.getInst().checkCacheFileIsValid(animitem, "MP4");
                    requestVideoProxyUrl();
                } else {
                    mErrorCnt++;
                    if (mUseProxy)
                        VideoCacheMgr.getInst().checkCacheFileIsValid(animitem, "MP4");
                    requestVideoProxyUrl();
                }
                return true;
            }
        });
        timer = new KwTimer(new KwTimer.Listener() {

            @Override
            public void onTimer(KwTimer timer) {
                // The duration check avoids dividing by zero before the media is known. The
                // position is multiplied by 100 before the division, for example 3000 ms of 12000
                // ms gives 25.
                if (progressBar != null && mVVMediaPlayer.getDuration() != 0) {
                    int pro = mVVMediaPlayer.getCurrentPosition() * 100 / mVVMediaPlayer.getDuration();
                    progressBar.setProgress(pro);
                }
            }
        });

        // The timer started here drives the progress update above until onDestroy stops it.
        timer.start(1000);
        if (!"myanim".equals(source))
            UmengEventTracker.trackPlayAnim(animitem);

        // The double-tap tip toast is shown at most three times across launches. The counter
        // persists under "appconfig"/"animtiptimes" and starts at 0, so the tip appears at counts
        // 0, 1 and 2.
        int ti = ConfMgr.getIntValue("appconfig","animtiptimes",0);
        if (ti < 3) {
            BaseToast.show("双击可以点赞哦");
            ti++;
            ConfMgr.setIntValue("appconfig","animtiptimes",ti,false);
        }

        TextView commentnum = (TextView)rootview.findViewById(R.id.showcomment);
        // A zero count shows a text label instead of the number.
        if (animitem.commentnum == 0)
            commentnum.setText("评论");
        else
            commentnum.setText(""+animitem.commentnum);

        View commentreturn = rootview.findViewById(R.id.commentreturnbtn);
        commentreturn.setOnClickListener(onclick);

        View sendbtn = rootview.findViewById(R.id.sendbtn);
        sendbtn.setOnClickListener(onclick);

        commentshowbtn = rootview.findViewById(R.id.commentshowbtn);
        commentshowbtn.setOnClickListener(onclick);

        commentAdapter =  new CommentListAdapter(getActivity(),comDialogdelegate);
        commentpanel = rootview.findViewById(R.id.comment_panel);

        commentlist = (ListView) rootview.findViewById(R.id.comment_list);
        View headview = LayoutInflater.from(getActivity()).inflate(R.layout.commenthead,null);
        // The container inside the header view is shown while an older page loads and hidden by
        // commentdel.
        commentheadview = headview.findViewById(R.id.container);
        commentlist.addHeaderView(headview);

        commentlist.setAdapter(commentAdapter);
        commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    binitscroll = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches the next page when row 0 is visible, no load is pending, the dispatcher
                // exists, more pages remain and the user has touch-scrolled. Resetting binitscroll
                // means each further page needs another touch-scroll.
                if (firstVisibleItem == 0  && !bloadMoreComment && m_commentdispatcher!=null && bneedMoreComment && binitscroll){
                    bloadMoreComment = true;
                    m_commentdispatcher.requestNextPage();
                    binitscroll = false;
                    commentheadview.setVisibility(View.VISIBLE);
                }
            }
        });

        EditText commentbar = (EditText) rootview.findViewById(R.id.commentbar);
        commentbar.setOnEditorActionListener(editorActionListener);
        commentbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // When the user is logged out, the finger-up is consumed and a login prompt is
                // shown instead of letting the EditText take focus.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!ModMgr.getUserMgr().isLogin()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity())
                                .setMessage("您还没有登录，是否现在登录？")
                                .setPositiveButton("确定", loginListener)
                                .setNegativeButton("取消", null);
                        builder.show();
                        return true;
                    }
                }
                return false;
            }
        });

        return rootview;
    }

    /**
     * The shown count is prefer, plus one when AnimLikeMgr marks this item as liked. For example,
     * prefer 12 and liked displays 13 with the selected icon; not liked displays 12 with the dark
     * icon.
     */
    void  setLikeStatus(){
        ImageView likestatus= (ImageView) likebtn.findViewById(R.id.likestatus);
        TextView likenum = (TextView) likebtn.findViewById(R.id.likenum);
        likenum.setText(""+animitem.prefer);
        if (AnimLikeMgr.getInst().isAnimLiked(animitem)) {
            likestatus.setImageResource(R.drawable.fav_mark_sel);
            likenum.setText(""+(animitem.prefer+1));

        }
        else {
            likestatus.setImageResource(R.drawable.fav_markdark);
        }
    }

    DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());

        }
    };


    /**
     * Both NONE and SEND post the bar's text.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes every editor action, including ones that post nothing.
            if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEND){
                EditText edit = (EditText)rootview.findViewById(R.id.commentbar);
                String temp = edit.getText().toString();
                postcomment(temp);
            }
            return true;
        }
    };

   /**
    * On success it clears the bar, restores the default hint, drops the reply target, hides the
    * keyboard and reloads the first comment page through the dispatcher.
    */
   void    postcomment(String text){
       if (!TextUtils.isEmpty(replyID)){
           text = "@"+ replyName+" "+ text;
       }

       CommentLikeMgr.getInst().postAnimComment(text,replyID,animitem,new ResultDelegate() {
           @Override
           public void onResult(boolean bsuc) {
               if (bsuc){
                   EditText edit = (EditText)rootview.findViewById(R.id.commentbar);
                   edit.setText("");
                   edit.clearFocus();
                   edit.setHint("说点什么吧");
                   replyID = "";
                   replyName = "";
                   UIUtils.hideKeyboard(edit);
                   m_commentdispatcher.refresh(false);
               }
           }
       });
   }


    /**
     * Tracks the panel state, so showCommentView acts only on a real change and onKeyDown knows
     * whether back should close the panel.
     */
    boolean bcurShowCommentView;
    void  showCommentView(boolean bshow){
        if (bcurShowCommentView != bshow){
            if (bshow){
                commentpanel.setVisibility(View.VISIBLE);
                commentshowbtn.setVisibility(View.INVISIBLE);
                // The dispatcher is created once, keyed by the item id, on the first open. Every
                // later open calls refresh(false) again.
                if (m_commentdispatcher==null) {
                    commentAdapter.setVideo(animitem);
                    m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_COMMENT,animitem.id+"",commentdel);

                }
                m_commentdispatcher.refresh(false);
            }
            else {
                commentpanel.setVisibility(View.INVISIBLE);
                commentshowbtn.setVisibility(View.VISIBLE);
            }
            bcurShowCommentView = bshow;
        }
    }

    private RequestDispatcher m_commentdispatcher;
    /**
     * Always clears the loading flag and hides the header first, even for an empty response. An
     * empty page only resets the title. The first page sets the total page count and the title
     * with the total, then goes to addItemTop; later pages go to addItemLast.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String strResponse) {
            bloadMoreComment = false;
            commentheadview.setVisibility(View.GONE);

            if (m_commentdispatcher == null || TextUtils.isEmpty(strResponse))
                return;

            TextView commenttitle = (TextView) commentpanel.findViewById(R.id.commenttitle);

            CommentResponse response = RequestUtils.parseCommentJson(strResponse);
            if (response.commentList.isEmpty()){
                commenttitle.setText(" 评论");
            }
            else {
                commentpagesize = commentlist.getCount();
                if (m_commentdispatcher.curIsFirstPage()) {
                    m_commentdispatcher.setTotalPage(response.iTotalPage);
                    if (response.iTotalNum!=0) {
                        commenttitle.setText(" 评论("+response.iTotalNum+"条)");
                        commentAdapter.setTotalNum(response.iTotalNum);
                    }
                    else
                        commenttitle.setText(" 评论");
                   commentAdapter.addItemTop(response.commentList);
                }
                else{
                    commentAdapter.addItemLast(response.commentList);
                }
                bneedMoreComment = m_commentdispatcher.hasMorePage();

                commentAdapter.notifyDataSetChanged();
                // On the first page it scrolls to the last row and resets binitscroll, so passing
                // row 0 during that scroll cannot request another page.
                if (m_commentdispatcher.curIsFirstPage()) {
                    binitscroll = false;
                    commentlist.smoothScrollToPosition(commentlist.getCount()-1);
                }
                else {
                    // Selects the position equal to the number of rows just added. For example, 21
                    // rows before and 41 after selects row 20.
                    commentlist.setSelection(commentlist.getCount() - commentpagesize);
                }
            }

        }
    };

    /**
     * Routes a reply chosen in the comment dialog to replycomment.
     */
    CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate(){

        @Override
        public void  replyComment(CommentInfo item){
            replycomment(item);
        }
        @Override
        public void deleteComment(CommentInfo item){
        }
    };

    boolean mHasRequestPlay = false;
    /**
     * Chooses between the cache manager and direct playback of animitem.url in
     * requestVideoProxyUrl. The error handler also checks it before validating the cached file.
     */
    boolean mUseProxy = true;
    /**
     * Ensures the play-over event is sent only once even though the video loops.
     */
    boolean mlogover = false;
    private long mLastClickTime = 0L;

    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The video and doublepanel share one timestamp, and this path only likes, never
            // unlikes. For example, taps at 1000 ms and 1400 ms like the item, while taps at 1000
            // ms and 1600 ms do not.
            if (v.getId() == R.id.surfaceView || v.getId() == R.id.doublepanel) {
                // a second tap within 500 ms counts as a double tap and likes the animation
                if (System.currentTimeMillis() - mLastClickTime < 500)
                    likeAnim(animitem,true);
                mLastClickTime = System.currentTimeMillis();
            } else if (v.getId() == R.id.likebtn) {
                // The like button toggles the current local like state.
                boolean blike = AnimLikeMgr.getInst().isAnimLiked(animitem);
                likeAnim(animitem,!blike);

            } else if (v.getId() == R.id.returnbtn) {
                close();
            }
            else if (v.getId() == R.id.sendbtn){
                EditText edit = (EditText)rootview.findViewById(R.id.commentbar);
                String temp = edit.getText().toString();
                postcomment(temp);
            }

            else if (v.getId() == R.id.commentshowbtn){
                showCommentView(true);
            }
            else if (v.getId() == R.id.commentreturnbtn){
                showCommentView(false);
            }
            else  if (v.getId() == R.id.userlayer){
                // A zero uid opens no user page.
                if (animitem.uid !=0) {
                    UserItem item = new UserItem();
                    item.id = animitem.uid;
                    item.upic = animitem.upic;
                    item.name = animitem.uname;
                    SocialMgr.getInstance().showUserActivity(item, 1);
                }
            }
            else if (v.getId() == R.id.sharebtn){
                UmengShare.getInstance().shareAnim(animitem,getActivity());
                UmengEventTracker.trackAnimShare(animitem);
            }
            else if (v.getId() == R.id.morebtn) {
                AnimMoreDialog dialog = new AnimMoreDialog(getActivity());
                dialog.setAnim(animitem);
                dialog.show();
            }


        }

    };

    /**
     * Unliking removes the like and redraws at once. Liking always plays the heart animation, then
     * either warns that users cannot like their own item or posts the like with this fragment as
     * the refresh delegate.
     */
    private void likeAnim(VideoItem info, boolean blike) {
        ImageView floweranmi = (ImageView) rootview.findViewById(R.id.heartanim);
        if (!blike) {
            AnimLikeMgr.getInst().removelike(animitem);
            refresh();
        } else {
            sendFlowerAnim(floweranmi);
            if (info.uid == ModMgr.getUserMgr().getUserID()) {
                BaseToast.show("自己不能给自己赞哦");
            } else {
                AnimLikeMgr.getInst().postLike(animitem, this);
            }
        }
    }

    /**
     * Back first closes an open comment panel and consumes the key; otherwise it returns false and
     * leaves the key to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && bcurShowCommentView) {
            showCommentView(false);
            ret = true;
        }

        return ret;
    }

    @Override
    public void refresh() {
        setLikeStatus();
    }

    /**
     * Grows the image from 1x to 2x around its centre while fading it from opaque to clear over
     * 500 ms. The set shares one interpolator, and the image is hidden again when the animation
     * ends.
     */
    void  sendFlowerAnim(final ImageView img){
        img.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1,2,1,2,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        animationSet.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img.startAnimation(animationSet);
    }

    @Override
    public void onDestroy() {
        // Stops the progress timer and tells AnimLikeMgr the item is closed before the base
        // teardown.
        if (timer != null)
            timer.stop();
        AnimLikeMgr.getInst().closeanim(animitem);
        super.onDestroy();
    }

    /**
     * With the proxy, VideoCacheMgr is asked for the URL asynchronously, and the onEvent handlers
     * below start playback from the Uri they receive. Without it, the item URL plays directly.
     */
    private void requestVideoProxyUrl() {
        if (mUseProxy) {
            VideoCacheMgr.getInst().asyncRequestMVPlayUrl(animitem, "MP4");
        } else {
            {
                String url = animitem.url;
                mVVMediaPlayer.setVideoURI(Uri.parse(url));
                mVVMediaPlayer.start();
            }
        }
        mHasRequestPlay = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the shown page of PlayAnimActivity's pager asks for its video, after registering:
        // the cache events carry no item and a cached file's event is sent at once.
        setUserVisibleHint(getUserVisibleHint());
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Returns early before the view exists or when the registration state already matches the
        // requested visibility. Each change to visible therefore registers and requests the URL
        // once, and each change to hidden unregisters and pauses once.
        if (mVVMediaPlayer == null || isVisibleToUser == EventBus.getDefault().isRegistered(this))
            return;
        if (isVisibleToUser) {
            EventBus.getDefault().register(this);
            requestVideoProxyUrl();
        } else {
            EventBus.getDefault().unregister(this);
            mVVMediaPlayer.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here lets the next onStart register again and request the URL anew while
        // the page is visible.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd(Tag);
    }

    /**
     * Pauses the video when the base class's Pause() is called.
     */
    @Override
    public void Pause() {
        super.Pause();
        if (mVVMediaPlayer != null) {
            mVVMediaPlayer.pause();
        }
    }

    @Override
    public void Resume() {
        super.Resume();
    }

    /**
     * All three cache events are handled on the main thread the same way: the Uri they carry
     * replaces the player's source and playback starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOnlineCache(OnlineCacheEvent event) {
        if (mVVMediaPlayer != null) {
            mVVMediaPlayer.setVideoURI(event.Uri);
            mVVMediaPlayer.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocalCache(LocalCacheEvent event) {
        if (mVVMediaPlayer != null) {
            mVVMediaPlayer.setVideoURI(event.Uri);
            mVVMediaPlayer.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadCache(DownloadCacheEvent event) {
        if (mVVMediaPlayer != null) {
            mVVMediaPlayer.setVideoURI(event.Uri);
            mVVMediaPlayer.start();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCacheFailed(CacheFailedEvent event) {
        // Error code 3 shows a network toast and logs a no-network event. Any other code shows the
        // code in a toast and logs it together with the item id.
        if (event.ErrCode == 3) {
            BaseToast.show("网络不佳，请稍后再试");
            MobclickAgent.onEvent(MainActivity.getInstance(), "Anim_Cache_NoNetwork");
        } else {
            BaseToast.show("啊哦，缓冲出错了。错误码：" + event.ErrCode);
            Map<String, String> maplog = new HashMap<String, String>();
            maplog.put("errcode", "" + event.ErrCode);
            maplog.put("rid", "" + animitem.id);
            MobclickAgent.onEvent(MainActivity.getInstance(), "Anim_Cache_Error", maplog);
        }

    }

    /**
     * A logged-out user is sent to login. Otherwise it records the reply target for postcomment,
     * focuses the bar, shows a reply hint with the username and opens the keyboard.
     */
    void  replycomment(CommentInfo info){
        if (!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(getActivity());
        }
        else {
            replyID = info.rid;
            replyName = info.username;
            EditText commentbar = (EditText) rootview.findViewById(R.id.commentbar);
            commentbar.setFocusable(true);
            commentbar.setFocusableInTouchMode(true);
            commentbar.requestFocus();
            commentbar.setHint("回复"+info.username+":");
            UIUtils.showKeyboard(commentbar);
        }

    }
}
