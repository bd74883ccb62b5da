/*
 * Shows a horizontally swipeable preview of short comic pictures, with a comment panel for the
 * current picture, a comment bar that can attach one picked image, and a banner ad. Arguments are
 * read by setIntent in onCreateView, which builds the ViewPager adapter; the adapter reports page
 * changes back through selectpage. selectpage moves curPic, drops the comment dispatcher, swaps
 * the aggregated banner and asks for the next picture page at the end of the list. Comment pages
 * arrive in commentdel, picture pages in picdelegate, and post results in commentdelegate.
 * replyID, replyName and commentpicpath hold the draft shared by the reply, image-pick and send
 * paths until a post succeeds or the panel reopens.
 */
package com.zenbedor.ui.comic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.AdViewListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The pager adapter receives this fragment as its delegate in onCreateView, which is how
 * selectpage is reached when the visible page changes.
 */
public class ShortComicPreviewFragment extends BaseSwipeFragment implements ShortComicPagerAdapter.selectPageDelegate {
    public static final String Tag = "ShortComicPreviewFragment";
    private ShortComicPagerAdapter adapter;
    AdView bannerView;
    /**
     * Whether the comment panel is open. showCommentView uses it to ignore repeated calls, and
     * onKeyDown uses it so Back closes the panel before anything else.
     */
    boolean bcurShowCommentView;

    CommentListAdapter commentAdapter;

    View commentheadview;

    ListView commentlist;
    View commentpanel;

    View commentshowbtn;
    /**
     * The picture whose comment count, comments and new posts are handled. It comes from the
     * arguments and is replaced on every selectpage call.
     */
    PicItem curPic;
    /**
     * Zero-based index into currep.funnyPicList; setIntent derives it from the one-based "pos"
     * argument.
     */
    private int curpage;
    /**
     * This fragment's own list object; picdelegate appends later pages to it, so it must not be
     * the caller's list.
     */
    PicLibResponse currep;
    TTNativeExpressAd mTTAd;
    /**
     * Created lazily in showCommentView for curPic and set to null in selectpage, so the next
     * opening builds one for the new picture.
     */
    private RequestDispatcher m_commentdispatcher;
    ImageWorker m_imgWorker;
    /**
     * Exists only when the arguments carry a RequestPara; without it, reaching the last page loads
     * nothing more.
     */
    private RequestDispatcher m_picdispatcher;
    /**
     * Recorded by initBanner and stays 0 when picture banners are off; changebannerad acts only
     * when it equals the aggregated-feed type.
     */
    int npicbannertype;
    View otherview;

    RequestorFactory.RequestPara requestPara;
    View rootview;
    /**
     * Empty means a top-level comment. replycomment sets it, and a successful post or clearreply
     * resets it.
     */
    String replyID = "";
    String replyName = "";
    /**
     * Path of the picked comment image. Both "" and null mean no image, since the callers test it
     * with TextUtils.isEmpty.
     */
    String commentpicpath = "";
    /**
     * True while a next-page comment request is in flight, so further onScroll calls at the top do
     * not repeat it; commentdel clears it.
     */
    boolean bloadMoreComment = false;
    /**
     * Copied from hasMorePage after each comment response; while false, scrolling to the top loads
     * nothing.
     */
    boolean bneedMoreComment = false;
    /**
     * Set only by a user touch-scroll, so onScroll reports caused by layout or by this code's own
     * scrolling cannot start a load.
     */
    boolean binitscroll = false;
    /**
     * List item count (header included) taken before a later comment page is added, used to
     * restore the scroll position.
     */
    int commentpagesize = 0;
    /**
     * The bundle is read only later, in onCreateView through setIntent, so it needs the same keys
     * setIntent looks for.
     */
    public static final ShortComicPreviewFragment newInstance(Bundle para) {
        ShortComicPreviewFragment f = new ShortComicPreviewFragment();
        f.setArguments(para);
        return f;
    }

    /**
     * Accepts two argument shapes. "picarr" supplies a list plus a position and an optional
     * request parameter; "pic" supplies a single picture. The list's items are added into a new
     * PicLibResponse along with the page totals, so appending to currep leaves the caller's list
     * unchanged. When "picarr" is present, "pos" must also be present as an Integer.
     */
    public void setIntent(Bundle parent) {
        Serializable picarr = parent.getSerializable("picarr");
        Serializable pos = parent.getSerializable("pos");
        if (picarr != null) {
            currep = (PicLibResponse) picarr;
            PicLibResponse newrep = new PicLibResponse();
            newrep.funnyPicList.addAll(currep.funnyPicList);
            newrep.iTotalPage = currep.iTotalPage;
            newrep.iTotalNum = currep.iTotalNum;
            currep = newrep;
            // "pos" is one-based: a pos of 3 selects index 2. When the index is beyond the list,
            // curPic stays unset here.
            curpage = ((Integer) pos) - 1;
            if (currep != null && curpage < currep.funnyPicList.size()) {
                curPic = currep.funnyPicList.get(curpage);
            }
            Serializable pickey = parent.getSerializable("requestpara");
            if (pickey != null) {
                requestPara = (RequestorFactory.RequestPara) pickey;
            }

        } else {
            // A lone picture becomes a one-item, one-page list so the pager and adapter can work
            // the same way as for a list.
            Serializable pic = parent.getSerializable("pic");
            if (pic != null) {
                curPic = (PicItem) pic;
                currep =  new PicLibResponse();
                currep.funnyPicList.add(curPic);
                curpage = 0;
                currep.iTotalNum =1;
                currep.iTotalPage =1;
            }

        }
    }

    /**
     * pos is stored as given and setIntent subtracts 1, so callers pass a one-based position. When
     * piclist is null, no arguments are attached at all.
     */
    public static final ShortComicPreviewFragment newInstance(PicLibResponse piclist, int pos,
                                                              RequestorFactory.RequestPara requstpara) {
        ShortComicPreviewFragment f = new ShortComicPreviewFragment();
        if (piclist != null) {
            Bundle para = new Bundle(1);
            para.putSerializable("picarr", piclist);
            para.putSerializable("pos", pos);
            para.putSerializable("requestpara", requstpara);
            f.setArguments(para);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle parent = this.getArguments();
        if (parent != null) {
            setIntent(parent);
        }
        // Runs again after setIntent so that callers who used setPicInfo, which sets only currep
        // and curpage, still get curPic derived from them.
        if (currep != null && curpage < currep.funnyPicList.size()) {
            curPic = currep.funnyPicList.get(curpage);
        }

        rootview = inflater.inflate(R.layout.shortcomicpreview_fragment, container, false);
        adapter = new ShortComicPagerAdapter(this, getActivity());
        adapter.setPicInfo(currep, curpage);
        ViewPager viewPager = (ViewPager) rootview.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // The same adapter object is both the pages' source and the page-change listener, which
        // lets it forward selections to selectpage.
        viewPager.addOnPageChangeListener(adapter);
        // Passing false jumps straight to the starting page without scrolling past the earlier
        // ones.
        viewPager.setCurrentItem(curpage, false);

        rootview.findViewById(R.id.sendbtn).setOnClickListener(listener);
        commentshowbtn = rootview.findViewById(R.id.commentshowbtn);
        commentshowbtn.setOnClickListener(listener);
        rootview.findViewById(R.id.addpicbtn).setOnClickListener(listener);
        otherview = rootview.findViewById(R.id.otherpanel);
        rootview.findViewById(R.id.delotherview).setOnClickListener(listener);

        ConfMgr.getBoolValue("appconfig", "server_vipcommentpic", false);

        TextView commentnum = (TextView) rootview.findViewById(R.id.showcomment);
        // A count of zero shows a plain label instead of "0".
        if (curPic.commentnum == 0) {
            commentnum.setText("评论");
        } else {
            commentnum.setText("" + curPic.commentnum);
        }

        rootview.findViewById(R.id.returnbtn).setOnClickListener(listener);
        commentpanel = rootview.findViewById(R.id.comment_panel);
        EditText typebar = (EditText) rootview.findViewById(R.id.commentbar);
        typebar.setOnEditorActionListener(editorActionListener);
        // On finger-up, a user who is not logged in is sent to login and the event is consumed, so
        // the bar neither focuses nor opens the keyboard. Returning false otherwise leaves normal
        // editing untouched.
        typebar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 未登录时先跳转登录
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return true;
                    }
                }
                return false;
            }
        });
        // The swipe hint is shown only while the stored counter is 0; writing 1 back keeps it from
        // appearing on later openings.
        int shortcomictimes = ConfMgr.getIntValue("appconfig", "shortcomic_times",0);
        if (shortcomictimes==0){
            shortcomictimes++;
            ConfMgr.setIntValue("appconfig", "shortcomic_times",shortcomictimes, false);
            BaseToast.show("左右滑动可以看更多哦！");
        }
        commentAdapter = new CommentListAdapter(getActivity(), comDialogdelegate);
        commentlist = (ListView) rootview.findViewById(R.id.comment_list);
        // The header's container is hidden by default and shown only while an extra comment page
        // is loading from the top of the list.
        View headview = LayoutInflater.from(getActivity()).inflate(R.layout.commenthead, null);
        commentheadview = headview.findViewById(R.id.container);
        commentlist.addHeaderView(headview);

        commentlist.setAdapter(commentAdapter);
        commentheadview.setVisibility(View.GONE);


        // The dispatcher starts at the caller's current page and total, so its next-page requests
        // continue the same listing.
        if (requestPara != null) {
            m_picdispatcher = RequestorFactory.createRequest(requestPara.ntype,
                    requestPara.strPara, picdelegate);
            m_picdispatcher.setCurpage(requestPara.npage);
            m_picdispatcher.setTotalPage(requestPara.ntotalpage);
        }

        commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    binitscroll=true;
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // All five conditions must hold: at the top of the list, no load pending, a
                // dispatcher exists, more pages remain, and the user has touch-scrolled. The
                // pending flag is set before the request, and binitscroll is cleared so that a new
                // touch-scroll is needed for the next load.
                if (firstVisibleItem == 0 && !bloadMoreComment && m_commentdispatcher != null && bneedMoreComment &&binitscroll) {
                    bloadMoreComment = true;
                    m_commentdispatcher.requestNextPage();
                    binitscroll=false;
                    commentheadview.setVisibility(View.VISIBLE);
                }
            }
        });
        initBanner(rootview);

        return rootview;
    }




    /**
     * Only the Baidu and aggregated types are built here; any other configured type leaves the
     * banner area as the layout defines it.
     */
    void initBanner(View rootview) {
        if (!LocalADMgr.getInstance().isShowPicBanner()) {
            return;
        }
        npicbannertype = LocalADMgr.getInstance().getPicBannerType();
        // 1: Baidu banner, 4: aggregated feed banner
        if (npicbannertype == LocalADMgr.AD_TYPE_BD) {
            initBDBanner(rootview);
        } else if (npicbannertype == LocalADMgr.AD_TYPE_JH) {
            initJHBanner(rootview);
        }
    }

    /**
     * Requests one express banner sized 640x100. On error the container is hidden and emptied. On
     * load the first ad is kept in mTTAd so onDestroy can release it, and it rotates every 30
     * seconds. Its view is placed only after rendering succeeds, in bindAdListener.
     */
    void initTTBanner(View rootview) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(LocalADMgr.TT_BANNER_ID)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 100)
                .setImageAcceptedSize(640, 100)
                .build();
        LocalADMgr.getInstance().getTTNative().loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                RelativeLayout adviewlayout = (RelativeLayout) ShortComicPreviewFragment.this.rootview.findViewById(R.id.banner_ad);
                adviewlayout.setVisibility(View.GONE);
                adviewlayout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Only onRenderSuccess acts; the other callbacks are left empty, so a failed render shows
     * nothing.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                RelativeLayout adviewlayout = (RelativeLayout) rootview.findViewById(R.id.banner_ad);
                adviewlayout.removeAllViews();
                // Height is width / 6.4, the same 640:100 ratio as the request. A screen width of
                // 1080 gives 168.75, rounded to 169, and the 480 fallback for an unknown width
                // gives 75.
                int expressAdWidth = DeviceInfo.WIDTH;
                if (expressAdWidth == 0) {
                    expressAdWidth = 480;
                }
                int expressHeight = Math.round(expressAdWidth / 6.4f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(expressAdWidth, expressHeight);
                adviewlayout.addView(view, layoutParams);
                adviewlayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Builds the banner from the aggregated feed ad's title, description and icon. The ad must be
     * a JuHeFeedAD, or the cast throws. The view returned by bindview, not adPageView itself, is
     * added to the container. When no ad is available, the container is left untouched.
     */
    void initJHBanner(View rootview) {
        FeedAD banner = LocalADMgr.getInstance().getJHPicAd();
        if (banner != null) {
            final RelativeLayout adviewlayout = (RelativeLayout) rootview.findViewById(R.id.banner_ad);
            View adPageView = LayoutInflater.from(getContext()).inflate(R.layout.ad_pic_banner, adviewlayout, false);
            ((TextView) adPageView.findViewById(R.id.desview)).setText(banner.getDesc());
            ((TextView) adPageView.findViewById(R.id.adtitle)).setText(banner.getTitle());

            ImageView adImageView = (ImageView) adPageView.findViewById(R.id.adimg);

            // One ImageWorker is created on first need and shared by both banner builders and the
            // comment-image preview.
            if (m_imgWorker == null) {
                m_imgWorker = new ImageWorker(this.getActivity(), 0, 0);
            }
            m_imgWorker.loadImage("", banner.getIconUrl(), adImageView);

            JuHeFeedAD jad = (JuHeFeedAD) banner;
            View clickPanel = adPageView.findViewById(R.id.clickpanel);
            View adview = jad.bindview((ViewGroup) adPageView, clickPanel, getActivity());
            adviewlayout.setVisibility(View.VISIBLE);
            adviewlayout.addView(adview);
        }
    }


    /**
     * The AdView is created with MainActivity's instance, not this fragment's activity. The
     * container is made visible at once and hidden only if onAdFailed fires; clicks are logged as
     * an analytics event.
     */
    void initBDBanner(View rootview) {
        final RelativeLayout adviewlayout = (RelativeLayout) rootview.findViewById(R.id.banner_ad);
        String adPlaceId = LocalADMgr.BD_BANNER_ID;
        bannerView = new AdView(MainActivity.getInstance(), adPlaceId);
        bannerView.setListener(new AdViewListener() {
            public void onAdSwitch() {
            }

            public void onAdShow(JSONObject info) {
            }

            public void onAdReady(AdView adView) {
            }

            public void onAdFailed(String reason) {
                adviewlayout.setVisibility(View.GONE);
            }

            public void onAdClick(JSONObject info) {
                MobclickAgent.onEvent(App.getInstance(), "onBannerClick");
            }

            public void onAdClose(JSONObject jsonObject) {

            }
        });
        if (bannerView != null) {
            adviewlayout.setVisibility(View.VISIBLE);
            float expressAdWidth = DeviceInfo.WIDTH;
            if (expressAdWidth == 0) {
                expressAdWidth = 480;
            }
            // Same 6.4 ratio as the express banner, with the float width cast back to int for the
            // layout size.
            int expressHeight = Math.round(expressAdWidth / 6.4f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)expressAdWidth, expressHeight);
            adviewlayout.addView(bannerView,layoutParams);

        }

    }

    /**
     * Called on every page change to show a fresh aggregated ad. removeAllViews runs first so ads
     * do not pile up, and if no new ad is available the current one stays.
     */
    void changebannerad(){
        if (npicbannertype != LocalADMgr.AD_TYPE_JH) {
            return;
        }

        FeedAD banner = LocalADMgr.getInstance().getJHPicAd();
        if (banner != null) {
            final RelativeLayout adviewlayout = (RelativeLayout) rootview.findViewById(R.id.banner_ad);
            adviewlayout.removeAllViews();
            View adPageView = LayoutInflater.from(getContext()).inflate(R.layout.ad_pic_banner,adviewlayout , false);
            ((TextView) adPageView.findViewById(R.id.desview)).setText(banner.getDesc());
            ((TextView) adPageView.findViewById(R.id.adtitle)).setText(banner.getTitle());

            ImageView adImageView = (ImageView) adPageView.findViewById(R.id.adimg);

            if (m_imgWorker == null) {
                m_imgWorker = new ImageWorker(this.getActivity(), 0, 0);
            }
            m_imgWorker.loadImage("", banner.getIconUrl(), adImageView);

            JuHeFeedAD jad = (JuHeFeedAD) banner;
            View clickPanel = adPageView.findViewById(R.id.clickpanel);
            View adview = jad.bindview((ViewGroup) adPageView, clickPanel, getActivity());
            adviewlayout.setVisibility(View.VISIBLE);
            adviewlayout.addView(adview);
        }

    }

    /**
     * Given to CommentListAdapter. Delete requests do nothing in this screen; reply requests go to
     * replycomment.
     */
    CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate() {
        @Override
        public void deleteComment(final CommentInfo cominfo) {

        }

        @Override
        public void replyComment(final CommentInfo cominfo) {
            replycomment(cominfo);
        }
    };

    void replycomment(CommentInfo cominfo) {
        if (!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(getActivity());
            return;
        }
        replyID = cominfo.rid;
        replyName = cominfo.username;
        EditText typebar = (EditText) rootview.findViewById(R.id.commentbar);
        typebar.setFocusable(true);
        typebar.setFocusableInTouchMode(true);
        typebar.requestFocus();
        typebar.setHint("回复" + cominfo.username + ":");
        UIUtils.showKeyboard(typebar);
    }


    /**
     * onCreateView runs setIntent afterwards, so arguments that carry a list or picture override
     * these values.
     */
    public void setPicInfo(PicLibResponse currep, int curpage) {
        this.currep = currep;
        this.curpage = curpage;
    }

    @Override
    public void Resume() {

    }

    @Override
    public void close() {

    }

    /**
     * adapter exists only after onCreateView, so this must not be called before the view is
     * created.
     */
    public void refresh() {
        adapter.refresh();
    }


    /**
     * Ignores empty or picture-less responses and treats a total of 0 pages as 1. Reported
     * pictures are removed, and only later pages are appended to currep before the pager
     * refreshes.
     */
    GaoINet.Delegate picdelegate = new GaoINet.Delegate() {

        @Override
        public void onGaoNetResponseComplete(String result) {

            if (m_picdispatcher != null) {
                if (!TextUtils.isEmpty(result)) {
                    PicLibResponse rep = RequestUtils.parsePicJson(result);
                    if (rep.funnyPicList.isEmpty()) {
                        return;
                    }
                    if (rep.iTotalPage == 0) {
                        rep.iTotalPage = 1;
                    }
                    m_picdispatcher.setTotalPage(rep.iTotalPage);
                    // Walking backwards means a removal shifts only items already checked:
                    // removing index 1 of three items leaves index 0 still to visit.
                    for (int i = rep.funnyPicList.size() - 1; i >= 0; i--) {
                        PicItem item = rep.funnyPicList.get(i);
                        if (ReportMgr.getInst().isPicReport(item)) {
                            rep.funnyPicList.remove(i);
                        }
                    }
                    //如果是第一页，不管了
                    if (m_picdispatcher.curIsFirstPage()) {
                        return;
                    }
                    currep.funnyPicList.addAll(rep.funnyPicList);
                    adapter.refresh();
                }
            }
        }
    };

    /**
     * The loading flag and header are reset before any check, so an empty or failed response
     * neither leaves the header showing nor blocks the next load.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate() {

        @Override
        public void onGaoNetResponseComplete(final String result) {
            bloadMoreComment = false;
            commentheadview.setVisibility(View.GONE);


            if (m_commentdispatcher != null) {
                if (!TextUtils.isEmpty(result)) {
                    TextView tagtile = (TextView) commentpanel.findViewById(R.id.commenttitle);
                    CommentResponse rep = RequestUtils.parseCommentJson(result);
                    // A response with no comments resets the title without a count and stops,
                    // leaving bneedMoreComment unchanged.
                    if (rep.commentList.isEmpty()) {
                        tagtile.setText(" 评论");
                        return;
                    }
                    // Counted before the new items are added; getCount includes the header view.
                    commentpagesize = commentlist.getCount();
                    // Only the first page sets the total page count and the title count, and it
                    // goes in through addItemTop; later pages go through addItemLast.
                    if (m_commentdispatcher.curIsFirstPage()) {
                        m_commentdispatcher.setTotalPage(rep.iTotalPage);
                        if (rep.iTotalNum != 0) {
                            tagtile.setText(" 评论(" + rep.iTotalNum + "条)");
                            commentAdapter.setTotalNum(rep.iTotalNum);
                        } else {
                            tagtile.setText(" 评论");
                        }
                        commentAdapter.addItemTop(rep.commentList);
                    } else {
                        commentAdapter.addItemLast(rep.commentList);
                    }
                    bneedMoreComment = m_commentdispatcher.hasMorePage();
                    commentAdapter.notifyDataSetChanged();
                    if (m_commentdispatcher.curIsFirstPage()) {
                        binitscroll=false;
                        // For a first page, binitscroll is cleared and the list scrolls to its
                        // last item, so the top-of-list check cannot fire from this scroll.
                        commentlist.smoothScrollToPosition(
                                commentlist.getCount() - 1);
                    }else{
                        // Keeps the earlier content in view: with 21 items before and 41 after,
                        // selection moves to position 20.
                        commentlist.setSelection(commentlist.getCount()-commentpagesize);
                    }
                }
            }

        }
    };


    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NONE
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                String content = ((EditText) rootview.findViewById(R.id.commentbar)).getText()
                        .toString();
                CommentMgr.getInst()
                        .postPicComment(content, replyID, curPic, commentpicpath, commentdelegate);

            }
            return true;
        }
    };

    /**
     * On success, a non-VIP who attached an image is charged server_compicscore points (default
     * 2), but only when that cost is below 99. The bar is then emptied and closed, the comments
     * reload, and the reply target and image are cleared. On failure the draft is kept so it can
     * be sent again.
     */
    ResultDelegate commentdelegate = new ResultDelegate() {
        @Override
        public void onResult(boolean bok) {
            if (bok) {
                // 1 means the user is a VIP
                if (ModMgr.getUserMgr().vipStatus() != 1) {
                    if (!TextUtils.isEmpty(commentpicpath)) {
                        int commentcost = ConfMgr.getIntValue("appconfig", "server_compicscore", 2);
                        if (commentcost < 99) {
                            SocialMgr.getInstance().changeScore(-commentcost);
                        }
                    }
                }
                EditText typebar = (EditText) rootview.findViewById(R.id.commentbar);
                typebar.setText("");
                typebar.clearFocus();
                typebar.setHint("说点什么吧");
                UIUtils.hideKeyboard(typebar);
                if (m_commentdispatcher != null) {
                    m_commentdispatcher.refresh(false);
                }
                replyID = "";
                replyName = "";
                commentpicpath = null;
                otherview.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Only RESULT_OK is handled, and only the first returned path is used. GIFs are limited to 1
     * MiB (1048576 bytes) and other images to 2 MiB. A 1.5 MB GIF is refused while a 1.5 MB JPEG
     * is accepted. A refusal keeps any earlier image and returns before super.onActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        List<String> resultList = PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultList.size() > 0) {
            String orgpath = resultList.get(0);
            String fileext = KwFileUtils.getFileExtension(orgpath);
            long fsize = KwFileUtils.getFileSize(orgpath);
            if ("gif".equals(fileext)) {
                if (fsize > 1024 * 1024) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("gif动态图片大小不能大于1M哦")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
            } else {
                if (fsize > 1024 * 1024 * 2) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("评论图片大小不能大于2M哦")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
            }
            commentpicpath = resultList.get(0);
            otherview.setVisibility(View.VISIBLE);

            ImageView detailImage = (ImageView) rootview.findViewById(R.id.picotherview);
            if (m_imgWorker == null) {
                m_imgWorker = new ImageWorker(this.getActivity(), 0, 0);
            }
            m_imgWorker.loadImage(commentpicpath, commentpicpath, detailImage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called each time the comment panel opens, so a draft reply or image never carries over to
     * another opening.
     */
    public void clearreply() {
        replyID = "";
        replyName = "";
        commentpicpath = "";
        otherview.setVisibility(View.INVISIBLE);
        ((EditText) rootview.findViewById(R.id.commentbar)).setHint("说点什么吧");
    }


    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sendbtn) {
                String content = ((EditText) rootview.findViewById(R.id.commentbar)).getText()
                        .toString();
                // Replying to user "abc" with the text "hi" sends "@abc hi".
                if (!TextUtils.isEmpty(replyID)) {
                    content = "@" + replyName + " " + content;
                }

                CommentMgr.getInst()
                        .postPicComment(content, replyID, curPic, commentpicpath, commentdelegate);
            } else if (v.getId() == R.id.commentshowbtn) {
                showCommentView(true);
            } else if (v.getId() == R.id.returnbtn) {
                showCommentView(false);
            } else if (v.getId() == R.id.addpicbtn) {
                // Attaching an image first needs login and storage permission; then either the VIP
                // switch path or the account-age path decides.
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                if (!AppInfo.hasStoragePermissions(getActivity())) {
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }

                UserItem ui = ModMgr.getUserMgr().getUserItem();
                int curuservipstatus = ModMgr.getUserMgr().vipStatus();
                //有开关判断走开关，没开关判断走日期
                boolean commentpiccanusevip = ConfMgr.getBoolValue("appconfig",
                        "server_vipcommentpic", false);
                // With the switch on, VIPs (status 1) skip every check. A cost above 99 makes the
                // image members-only. Otherwise a score below the cost offers a reward video or
                // membership: with the default cost of 2 and a score of 1, the dialog appears.
                if (commentpiccanusevip) {
                    if (curuservipstatus != 1) {
                        int commentcost = ConfMgr.getIntValue("appconfig", "server_compicscore", 2);
                        if (commentcost > 99) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage("因为服务器费用高，评论加图片暂时只对会员开放，将不定时对所有用户开放")
                                    .setPositiveButton("开通会员", mLsn1)
                                    .setNegativeButton("取消", null).show();
                            return;
                        } else if (ui.score < commentcost) {

                            String ms = "非会员用户评论发送图片需要消耗" + commentcost + "个肉肉，您的肉肉不足，看完一个广告视频可以获取5个肉肉，是否现在观看？";
                            new AlertDialog.Builder(getContext())
                                    .setMessage(ms)
                                    .setPositiveButton("观看视频", mLsn2)
                                    .setNeutralButton("开通会员", mLsn1)
                                    .setNegativeButton("取消", null).show();
                            return;
                        }
                    }
                } else {
                    // With the switch off, users whose getFuDay() is below server_commentpicday
                    // (default 7) are refused.
                    UserItem userItem = ModMgr.getUserMgr().getUserItem();
                    int allowday = ConfMgr.getIntValue("appconfig", "server_commentpicday", 7);
                    if (userItem.getFuDay() < allowday) {
                        new AlertDialog.Builder(getContext())
                                .setMessage("评论加图片只对会员和腐龄大于"+allowday+"天的用户开放，您可以选择：")
                                .setPositiveButton("开通会员", mLsn1)
                                .setNegativeButton("取消", null).show();
                        return;
                    }
                }

                ArrayList<String> picPathList = new ArrayList<String>();
                // At most one image may be picked; the result comes back through onActivityResult.
                PickImageControl.getInstance().jumpToPickImagesPage(ShortComicPreviewFragment.this, picPathList, 1);
            } else if (v.getId() == R.id.delotherview) {
                // Hides the attached-image preview and drops the path, so the next post carries no
                // image.
                View panel = rootview.findViewById(R.id.otherpanel);
                panel.setVisibility(View.INVISIBLE);
                commentpicpath = null;
            }
        }
    };
    /**
     * Used by several dialogs' membership buttons to open the VIP info screen.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            Intent intent = new Intent(getActivity(), VipInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };

    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Starts a reward video tagged "piccomment".
            SocialMgr.getInstance().showRewardVideo("piccomment", getActivity());
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open comment panel and consumes the key. Returning false lets the host
        // handle Back otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK && bcurShowCommentView) {
            showCommentView(false);
            return true;
        }
        return false;
    }

    @Override
    public void onclose() {
        // Inside MainActivity the fragment is popped through FragmentControl; in any other host
        // the whole activity finishes.
        if (getActivity() == MainActivity.getInstance()) {
            FragmentControl.getInstance().closeFragment();
        } else {
            getActivity().finish();
        }

    }

    @Override
    public void showCommentView(boolean bopenview) {
        // A request for the state the panel is already in does nothing, so a repeated open does
        // not reload comments.
        if (bcurShowCommentView == bopenview) {
            return;
        }
        if (bopenview) {

            clearreply();
            commentpanel.setVisibility(View.VISIBLE);
            commentshowbtn.setVisibility(View.INVISIBLE);
            // The dispatcher is built for whatever curPic is now, since selectpage drops the
            // previous one. refresh(false) runs on every opening, and its response lands in
            // commentdel.
            if (m_commentdispatcher == null) {
                commentAdapter.setPic(curPic);
                m_commentdispatcher = RequestorFactory.createRequest(
                        RequestorFactory.RequestType.PIC_COMMENT, curPic.id + "", commentdel);
            }
            m_commentdispatcher.refresh(false);

        } else {
            commentpanel.setVisibility(View.INVISIBLE);
            commentshowbtn.setVisibility(View.VISIBLE);
        }
        bcurShowCommentView = bopenview;
    }

    @Override
    public void selectpage(PicItem pic, int postion, int totalsize) {
        // Dropping the dispatcher and clearing the adapter keeps the previous picture's comments
        // out of view and makes the next panel opening load the new picture's.
        this.curPic = pic;
        m_commentdispatcher = null;
        if (commentAdapter != null) {
            commentAdapter.clearItem();
        }
        changebannerad();
        // The last page triggers a fetch: with 20 pages, position 19 calls requestNextPage.
        if (postion == totalsize - 1 && m_picdispatcher != null) {
            m_picdispatcher.requestNextPage();
        }
        TextView commentnum = (TextView) rootview.findViewById(R.id.showcomment);
        if (curPic.commentnum == 0) {
            commentnum.setText("评论");
        } else {
            commentnum.setText("" + curPic.commentnum);
        }
        View commentbtn = rootview.findViewById(R.id.commentshowbtn);
        // Ad pages (feedad set) hide the comment button, since only real pictures have comments.
        if (pic.feedad==null){
            commentbtn.setVisibility(View.VISIBLE);
        }else{
            commentbtn.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        // Releases whichever ad objects were created; each one may be null when its banner type
        // was never loaded.
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (mTTAd!=null){
            mTTAd.destroy();
        }
    }
}
