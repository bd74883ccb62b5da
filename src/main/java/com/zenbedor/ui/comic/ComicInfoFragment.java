/*
 * Builds a comic's detail screen: a header with the cover, intro and action buttons, then a list
 * with a parts section and a comments section, a comment bar and an optional ad. onCreateView
 * reads the ComicInfoBase from the arguments, wires every view and starts the details request,
 * either directly or after an authorization check on a worker thread. onGaoNetResponseComplete
 * parses the details into the shared comicInfo, sets bLoadSucess and only then creates the comment
 * dispatcher. Resume, favourite, download and cover taps do nothing until bLoadSucess is true.
 * Comment pages arrive through commentdel, and LoadMore asks for further pages while fewer
 * comments are held than the reported total.
 */
package com.zenbedor.ui.comic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AdView;
import com.duoduo.mobads.baidu.INativeResponse;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the delegate for three things: the details request (onGaoNetResponseComplete), the
 * sectioned adapter's paging (LoadMore) and reply taps in the comment list (replyComment).
 */
public class ComicInfoFragment extends BaseSwipeFragment implements GaoINet.Delegate,
        SeparatedListAdapter.ListAdapterDelegate, ComicCommentListAdapter.CommentDelegate {
    public static final String Tag = "ComicInfoFragment";
    private ComicInfoBase comicInfo;
    private ComicPartListAdapter listAdapter;
    private RequestDispatcher m_dispatcher;
    /**
     * Becomes true only when a non-empty details response has been parsed. It never resets, and it
     * gates every action that needs the part list.
     */
    private boolean bLoadSucess = false;
    private View rootview = null;
    /**
     * Decoded from the thumbnail cache file, handed to the share call and recycled in onDestroy.
     * It stays null until the thumbnail callback runs.
     */
    private Bitmap thumbbitmap = null;
    ComicCommentListAdapter commentAdapter;
    SeparatedListAdapter rootAdapter;
    /**
     * Non-null exactly while the comment paging footer is attached to the list view; commentdel
     * adds and removes it.
     */
    View footview;
    private FeedAD m_nrAD;
    AdView adBDView;
    private INativeResponse m_nrDDAD;
    ImageWorker m_imgWorker;
    /**
     * Set when onCreateView has already started the thumbnail fetch, so refreshInfo does not fetch
     * it a second time.
     */
    boolean bloadimage;
    /**
     * Snapshot of recentPart taken only when the comic is found in the favourites list.
     */
    String oldRecentPart;

    public ComicInfoFragment() {
    }

    /**
     * With a null comicInfo no arguments are set, and onCreateView then returns a view holding
     * only the empty header.
     */
    public static final ComicInfoFragment newInstance(ComicInfoBase comicInfo, String tag) {
        ComicInfoFragment f = new ComicInfoFragment();
        if (comicInfo != null) {
            Bundle args = new Bundle(1);
            args.putSerializable("comicInfo", comicInfo);
            f.setArguments(args);
        }

        return f;
    }

    DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the none and send actions post the comment. Every action is still consumed,
            // because the listener always returns true.
            if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEND) {
                EditText et = ((EditText) rootview.findViewById(R.id.commentbar));
                String comment = et.getText().toString();
                postComment(comment);
            }
            return true;
        }
    };
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The comic arrives through the arguments written by newInstance. Without them comicInfo
        // stays null.
        Bundle b=getArguments();
        if (b != null) {
            Serializable ser = b.getSerializable("comicInfo");
            if (ser != null) {
                setComicInfo((ComicInfoBase) ser);
            }
        }
        // One image worker with a 100 by 100 size, shared by the comment adapter and the ad image
        // loaders.
        m_imgWorker = new ImageWorker(getActivity(),100,100);
        rootview = inflater.inflate(R.layout.comicinfo_fragment, container, false);
        ListView lv = (ListView) rootview.findViewById(R.id.comicinfo_list);
        View v = View.inflate(getActivity(), R.layout.comic_info_header, null);
        // The header is added before setAdapter is called, as older platform ListView versions
        // require.
        lv.addHeaderView(v);
        // Without a comic, the screen stops here: no adapters, listeners, requests or ads are set
        // up.
        if (comicInfo == null) {
            return rootview;
        }
        v.findViewById(R.id.info_comic_report).setOnClickListener(clicklistener);
        // Sections are added in order, parts first and comments second. The titles list built in
        // commentdel follows the same order.
        rootAdapter = new SeparatedListAdapter(getActivity(), this);
        listAdapter = new ComicPartListAdapter(rootAdapter);
        listAdapter.setComicInfo(comicInfo);
        rootAdapter.addSection("漫画列表", listAdapter);

        commentAdapter = new ComicCommentListAdapter(getActivity(), rootAdapter, this,m_imgWorker);
        rootAdapter.addSection("最新评论", commentAdapter);
        ((ImageView) v.findViewById(R.id.info_comic_pic)).setOnClickListener(clicklistener);
        lv.setAdapter(rootAdapter);
        // The root adapter also receives the list's scroll events.
        lv.setOnScrollListener(rootAdapter);
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText(comicInfo.name);
        EditText et = ((EditText) rootview.findViewById(R.id.commentbar));
        et.setOnEditorActionListener(editorActionListener);
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up, a logged-out user gets the login prompt and the event is consumed,
                // so the field does not take focus. A logged-in user's touch passes through
                // unchanged.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!ModMgr.getUserMgr().isLogin()) {
                        new com.zenbedor.base.uilib.AlertDialog.Builder(getActivity()).setMessage("您还没有登录，是否现在登录？")
                                .setPositiveButton("确定", loginListener)
                                .setNegativeButton("取消", null)
                                .show();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        if (!TextUtils.isEmpty(comicInfo.thumbnailImg)) {
            bloadimage = true;
            SmallPicCacheMgr.asynGetPic(comicInfo.thumbnailImg, new SmallPicCacheMgr.ISmallPicCacheListener() {
                @Override
                public void onGetPicFinish(boolean ok, String picURL, String path, Object param, Bitmap bm) {
                    // The cache callback can arrive after the fragment has been detached, so it
                    // does nothing then.
                    if (isAdded() == false || rootview == null) {
                        return;
                    }
                    // The bitmap is decoded from the cached file path; the bm argument is not
                    // used.
                    thumbbitmap = BitmapFactory.decodeFile(path);
                    ImageView iv = (ImageView) rootview.findViewById(R.id.info_comic_pic);
                    iv.setImageBitmap(thumbbitmap);
                }
            }, null, true, null);
        }
        ((TextView) v.findViewById(R.id.info_comic_intro)).setOnClickListener(clicklistener);
        TextView tvStore = (TextView) v.findViewById(R.id.info_comic_store);
        tvStore.setOnClickListener(clicklistener);
        ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
        // If the comic is already a favourite, its stored entry loses its update flag, which is
        // saved back through comicInfoBeModify. The header then shows the remove-favourite label,
        // and bRestore is set so that the request refresh flag below follows.
        if (list != null) {
            int index = list.indexOfEx(comicInfo);
            if (index != -1) {
                ComicInfoBase obj = list.get(index);
                if (obj.bUpdate == true) {
                    obj.bUpdate = false;
                    list.comicInfoBeModify(obj);
                }
                tvStore.setText("取消收藏");
                comicInfo.bRestore = true;
                oldRecentPart = comicInfo.recentPart;
            }
        }
        ((TextView) v.findViewById(R.id.info_share)).setOnClickListener(clicklistener);
        ((TextView) v.findViewById(R.id.info_cartoonist)).setOnClickListener(clicklistener);

        TextView resumetv = ((TextView) v.findViewById(R.id.info_comic_resume));
        resumetv.setOnClickListener(clicklistener);
        resumetv.setText("开始阅读");
        TextView titremenu = ((TextView) rootview.findViewById(R.id.tv_Right));
        titremenu.setVisibility(View.VISIBLE);
        titremenu.setOnClickListener(clicklistener);
        ((TextView) rootview.findViewById(R.id.btnselectall)).setOnClickListener(clicklistener);
        ((TextView) rootview.findViewById(R.id.btnselectno)).setOnClickListener(clicklistener);
        ((TextView) rootview.findViewById(R.id.btnstartdown)).setOnClickListener(clicklistener);
        ((TextView) rootview.findViewById(R.id.btncanceldown)).setOnClickListener(clicklistener);
        ((ImageView) rootview.findViewById(R.id.returnbtn)).setOnClickListener(clicklistener);
        rootview.findViewById(R.id.commentbtn).setOnClickListener(clicklistener);
        // With the auth switch on, CheckComicAuth decides on a worker thread whether loaddata
        // runs. Otherwise the details request starts here, with the same favourite-dependent
        // refresh flag that loaddata uses.
        if (LocalADMgr.getInstance().bUserComicAuth) {
            CheckComicAuth();
        } else {
            m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_INFO, comicInfo.rid, this);
            if (comicInfo.bRestore) {
                m_dispatcher.refresh(false);
            } else {
                m_dispatcher.refresh(true);
            }
        }
        // The loading view is hidden only by a successful details response. On failure or a
        // blocked auth check it stays visible.
        rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        // Paired with detachMsg in onDestroy.
        listAdapter.attachMsg();
        if (LocalADMgr.getInstance().showComicInfoFeed()) {
            initBanner();
        } else {
            View v2 = rootview.findViewById(R.id.feed_ad);
            if (v2 != null) {
                v2.setVisibility(View.GONE);
            }
        }
        return rootview;
    }

    /**
     * True while the intro is collapsed to three lines.
     */
    private boolean bIntroFold = true;
    private View.OnClickListener clicklistener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getId() == R.id.info_comic_intro) {
                TextView intro = (TextView) v;
                if(bIntroFold){
                    // 999 lines acts as unfolded. Each tap flips between that and three lines.
                    intro.setMaxLines(999);
                    bIntroFold = false;
                }else{
                    intro.setMaxLines(3);
                    bIntroFold = true;
                }

            } else if (v.getId() == R.id.info_comic_resume) {
                if (!bLoadSucess) {
                    return;
                }
                // A stored read index that falls outside the part list falls back to the first
                // part. For example, index -1, or index 10 with 8 parts, opens part 0. An empty
                // list opens nothing.
                int index = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
                if (comicInfo.arrComicParts != null) {
                    ComicPart part;
                    if (index >= 0 && index < comicInfo.arrComicParts.size()) {
                        part = comicInfo.arrComicParts.get(index);
                        listAdapter.readPart(part);
                    } else {
                        if (comicInfo.arrComicParts.size() > 0) {
                            part = comicInfo.arrComicParts.get(0);
                            listAdapter.readPart(part);
                        }
                    }
                }
            } else if (v.getId() == R.id.returnbtn) {
                close();
            } else if (v.getId() == R.id.info_share) {
                // thumbbitmap may still be null here if the cover has not finished loading.
                UmengShare.getInstance().shareComic(comicInfo, "", thumbbitmap, getActivity());
                UmengEventTracker.trackComicShare(comicInfo,"main");
            } else if (v.getId() == R.id.info_comic_store) {
                // Adding goes through restoreComic. Removing clears bRestore and deletes the
                // favourite. Both only run after the details have loaded.
                if (bLoadSucess) {
                    if (comicInfo.bRestore == false) {
                        restoreComic(comicInfo);
                        ((TextView) v).setText("取消收藏");
                    } else {
                        comicInfo.bRestore = false;
                        FavoriteMgr.getInstance().deleteFavoriteComic(comicInfo);
                        ((TextView) v).setText("收藏");
                    }
                }

            } else if (v.getId() == R.id.info_cartoonist) {
                FragmentControl.getInstance().showMainFrag(SearchOtherFragment.newInstance(comicInfo.cartoonist, 2), "SearchOtherFragment");
            } else if (v.getId() == R.id.tv_Right) {
                onMenuBtnClick();
            } else if (v.getId() == R.id.btnselectall) {
                listAdapter.selectAll();
            } else if (v.getId() == R.id.btnselectno) {
                listAdapter.selectReverse();
            } else if (v.getId() == R.id.btnstartdown) {
                // An empty selection is ignored. Otherwise the parts are queued in ascending index
                // order, and the book is recorded with DownLimitMgr.
                HashSet<ComicPart> downPart = listAdapter.getDownPart();
                if (downPart.size() == 0) {
                    return;
                }
                ArrayList<ComicPart> list = sortComicPart(downPart);
                ModMgr.getLocalComicMgr().startDownPart(comicInfo, list);
                UmengEventTracker.trackComicDownload(comicInfo);
                BaseToast.show("加入下载队列,可在“我的”中查看");
                DownLimitMgr.getInst().addDownBook(comicInfo.rid);
                // The download panel is open while these buttons are visible, so this call closes
                // it and leaves edit mode.
                onMenuBtnClick();
                listAdapter.refresh();
            } else if (v.getId() == R.id.btncanceldown) {
                onMenuBtnClick();
            } else if (v.getId() == R.id.commentbtn) {
                EditText et = ((EditText) rootview.findViewById(R.id.commentbar));
                String comment = et.getText().toString();
                postComment(comment);
            } else if (v.getId() == R.id.info_comic_report) {
                String name = comicInfo.name;
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
                builder.setTitle("您要举报漫画《" + name + "》，请选择原因：");
                // Item 1 is preselected, so reportWhich starts again at 1 for each dialog.
                reportWhich = 1;
                builder.setSingleChoiceItems(items, 1, onchoose);
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("举报", reportListener);
                builder.show();
            } else if (v.getId() == R.id.info_comic_pic){
                if(bLoadSucess)
                    FragmentControl.getInstance().showMainFrag(MarkFragment.newInstance(comicInfo),"MarkFragment");
            }
        }
    };
    /**
     * Index of the chosen report reason. onchoose updates it while the dialog is open.
     */
    int reportWhich = 1;
    private final String[] items = new String[]{"该漫画侵权", "该漫画含有色情或暴力"};
    DialogInterface.OnClickListener onchoose = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            reportWhich = which;
        }
    };
    DialogInterface.OnClickListener reportListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Reason 0 is sent as TORT and reason 1 as SEX. After reporting, the fragment closes.
            if(reportWhich == 0){
                ReportMgr.getInst().addComicReport(comicInfo,"TORT");
            }else if(reportWhich == 1){
                ReportMgr.getInst().addComicReport(comicInfo,"SEX");
            }
            close();
        }
    };

    /**
     * Runs the auth query on a pool thread and hands the response to MessageManager.syncRun. An
     * empty response, unparsable JSON or any auth value other than "1" falls through to loaddata.
     * An auth of "1" only shows the server's msg, so the details never load and the loading view
     * stays up.
     */
    void CheckComicAuth() {
        MessageManager.Runner r = new MessageManager.Runner() {
            @Override
            public void call() {
                String url = "http://api.example/comicapi/getcomiclist.php?act=getcomicuserauth&" +
                        "cid=" + comicInfo.rid + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(url);
                MessageManager.Runner r2 = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            loaddata();
                            return;
                        }
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map != null && "1".equals(map.get("auth"))) {
                            String msg = map.get("msg");
                            com.zenbedor.base.uilib.AlertDialog.Builder builder = new com.zenbedor.base.uilib.AlertDialog.Builder(MainActivity.getInstance());
                            builder.setMessage(msg);
                            builder.setPositiveButton("我知道了", null);
                            builder.show();
                            return;
                        }
                        loaddata();

                    }
                };
                MessageManager.getInstance().syncRun(r2);
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
    }

    /**
     * Same request setup as the direct path in onCreateView: a favourite refreshes with false,
     * anything else with true.
     */
    void loaddata() {
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_INFO, comicInfo.rid, this);
        if (comicInfo.bRestore) {
            m_dispatcher.refresh(false);
        } else {
            m_dispatcher.refresh(true);
        }
    }

    boolean bPostingComment = false;

    /**
     * replyID is null until replyComment sets it or a post callback clears it to "", so a first
     * top-level comment passes null.
     */
    void postComment(String comment) {
        // The callback ignores success. The field, hint and replyID are always reset, and the
        // comments reloaded once the details have loaded.
        CommentLikeMgr.getInst().postComicComment(comment, comicInfo, replyID, new ResultDelegate() {
            @Override
            public void onResult(boolean success) {
                EditText et = ((EditText) rootview.findViewById(R.id.commentbar));
                et.setText("");
                et.clearFocus();
                et.setHint("说点什么吧");
                replyID = "";
                UIUtils.hideKeyboard(et);
                // m_commentdispatcher is created only after the details load, so the comments
                // reload only when that response has succeeded.
                if (m_commentdispatcher != null) {
                    m_commentdispatcher.refresh(false);
                }
            }
        });
    }

    /**
     * Each of the three share targets is tracked and then sent. Any click, including an unknown
     * id, dismisses the stored recommend dialog.
     */
    View.OnClickListener onclick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.my_rec_wx_tv:
                    UmengEventTracker.trackMineRec("weixin");
                    UmengShare.getInstance().sendRec(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.my_rec_qq_tv:
                    UmengEventTracker.trackMineRec("qq");
                    UmengShare.getInstance().sendRec(SHARE_MEDIA.QQ);
                    break;
                case R.id.my_rec_circle_tv:
                    UmengEventTracker.trackMineRec("circle");
                    UmengShare.getInstance().sendRec(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                default:
                    break;
            }
            if (recommenddlg != null) {
                recommenddlg.dismiss();
            }
        }
    };
    com.zenbedor.base.uilib.AlertDialog recommenddlg = null;
    /**
     * Keeps the shown dialog in recommenddlg so that the share click listener can dismiss it.
     */
    DialogInterface.OnClickListener recommendListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            View v = View.inflate(MainActivity.getInstance(), R.layout.recommend_view, null);
            com.zenbedor.base.uilib.AlertDialog.Builder builder = new com.zenbedor.base.uilib.AlertDialog.Builder(getActivity()).setTitle("推荐给好友")
                    .setView(v)
                    .setPositiveButton("取消", null);
            v.findViewById(R.id.my_rec_wx_tv).setOnClickListener(onclick);
            v.findViewById(R.id.my_rec_qq_tv).setOnClickListener(onclick);
            v.findViewById(R.id.my_rec_circle_tv).setOnClickListener(onclick);
            com.zenbedor.base.uilib.AlertDialog newDialog = builder.show();
            recommenddlg = newDialog;
            newDialog.setCancelable(true);
            newDialog.setCanceledOnTouchOutside(true);
        }
    };

    private void restoreComic(ComicInfoBase obj) {
        UmengEventTracker.trackComicStore(comicInfo,"recentlist");
        FavoriteMgr.getInstance().addFavoriteComic(obj);
    }

    /**
     * Reused by sortComicPart. The caller receives this same list, so its contents are replaced by
     * the next sort.
     */
    ArrayList<ComicPart> arrTemplist = new ArrayList<ComicPart>();

    // Insertion sort of the selected parts by their index.
    private ArrayList<ComicPart> sortComicPart(HashSet<ComicPart> p) {
        arrTemplist.clear();
        Iterator<ComicPart> it = p.iterator();
        while (it.hasNext()) {
            ComicPart part = it.next();

            // The first part seeds the list.
            if (arrTemplist.size() == 0) {
                arrTemplist.add(part);
                continue;
            }
            int i = 0;
            for (i = 0; i < arrTemplist.size(); i++) {
                // A part goes before the first entry with a strictly larger index, so equal
                // indexes keep their arrival order. Example with arrivals 5, 2, 7: [5], then 2 < 5
                // gives [2, 5], then 7 finds no larger entry and is appended, giving [2, 5, 7].
                if (part.index < arrTemplist.get(i).index) {
                    arrTemplist.add(i, part);
                    break;
                }
            }
            // After an insert, i is below the grown size, so the part is never appended twice.
            if (i == arrTemplist.size()) {
                arrTemplist.add(part);
            }
        }
        return arrTemplist;
    }

    private void setComicInfo(ComicInfoBase comicInfo) {
        this.comicInfo = comicInfo;
    }

    private boolean bshowdown = false;

    /**
     * Toggles download mode. The panel becomes visible, the title button reads done and the part
     * list becomes selectable, and the next call reverses all three.
     */
    protected void onMenuBtnClick() {
        if (!bLoadSucess) {
            return;
        }
        if (bshowdown) {
            ((TextView) rootview.findViewById(R.id.tv_Right)).setText("下载");
            rootview.findViewById(R.id.down_panel).setVisibility(View.GONE);
            listAdapter.setEditable(false);
        } else {
            rootview.findViewById(R.id.down_panel).setVisibility(View.VISIBLE);
            ((TextView) rootview.findViewById(R.id.tv_Right)).setText("完成");
            listAdapter.setEditable(true);
        }
        bshowdown = !bshowdown;
    }

    @Override
    public void onDestroy() {

        // The bitmap is recycled and dropped so the large cover does not outlive the fragment.
        if (thumbbitmap != null) {
            thumbbitmap.recycle();
            thumbbitmap = null;
        }

        if (adBDView != null) {
            adBDView.destroy();
        }
        if (listAdapter != null) {
            listAdapter.detachMsg();
        }

        super.onDestroy();
    }

    @Override
    public void Resume() {
        // listAdapter is created together with rootAdapter, so it is non-null whenever this check
        // passes.
        if (rootAdapter != null) {
            listAdapter.refreshReadPart();
            rootAdapter.notifyDataSetChanged();
            if (bLoadSucess)
                refreshInfo(); // the resume label follows the part just read
        }
    }

    /**
     * Copies the parsed details into the header views. It runs after each successful details
     * response and on Resume once loaded.
     */
    void refreshInfo() {
        if (rootview == null) {
            return;
        }
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText(comicInfo.name);
        ((TextView) rootview.findViewById(R.id.info_id)).setText("fv" + comicInfo.rid);
        ((TextView) rootview.findViewById(R.id.info_cartoonist)).setText(comicInfo.cartoonist);
        ((TextView) rootview.findViewById(R.id.info_comic_area)).setText(comicInfo.source);
        ((TextView) rootview.findViewById(R.id.info_comic_update)).setText(comicInfo.updateTime);
        ((TextView) rootview.findViewById(R.id.info_comic_intro)).setText(comicInfo.intro);
        ((TextView) rootview.findViewById(R.id.score)).setText(new DecimalFormat("##0.0").format(comicInfo.score));
        ((TextView) rootview.findViewById(R.id.scoretip)).setText(comicInfo.scoreNum + "人评分");
        View tvEnd = rootview.findViewById(R.id.lib_comic_finish);
        if (comicInfo.bEnd) {
            tvEnd.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the finished badge's space in the layout.
            tvEnd.setVisibility(View.INVISIBLE);
        }
        TextView resumetv = ((TextView) rootview.findViewById(R.id.info_comic_resume));
        int index = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
        // Uses the same range check as the resume click. An index inside the part list shows
        // continue reading; anything else shows start reading.
        if (index >= 0 && comicInfo.arrComicParts != null && index < comicInfo.arrComicParts.size()) {
            resumetv.setText("继续阅读");
        } else {
            resumetv.setText("开始阅读");
        }
        // Covers a comic whose thumbnail URL was empty when the view was built but is filled by
        // the parsed details.
        if (!bloadimage) {
            SmallPicCacheMgr.asynGetPic(comicInfo.thumbnailImg, new SmallPicCacheMgr.ISmallPicCacheListener() {
                @Override
                public void onGetPicFinish(boolean ok, String picURL, String path, Object param, Bitmap bm) {
                    if (isAdded() == false || rootview == null) {
                        return;
                    }
                    thumbbitmap = BitmapFactory.decodeFile(path);
                    ImageView iv = (ImageView) rootview.findViewById(R.id.info_comic_pic);
                    iv.setImageBitmap(thumbbitmap);
                }
            }, null, true, null);
        }
        rootAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGaoNetResponseComplete(String content) {
        // Responses that arrive after the fragment is detached are dropped.
        if (isAdded() == false) {
            return;
        }
        // An empty response only shows a failure toast. bLoadSucess stays false and the loading
        // view stays visible.
        if (m_dispatcher != null && !TextUtils.isEmpty(content)) {
            rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            RequestUtils.parseComicInfo(content, comicInfo);
            refreshInfo();
            bLoadSucess = true;

            // The comment dispatcher exists only after a successful details load, which is what
            // postComment and LoadMore rely on.
            m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_COMMENT, comicInfo.rid, commentdel);
            m_commentdispatcher.refresh(false);
        } else {
            BaseToast.show("加载失败，请稍后再试");
        }
    }

    /**
     * Adds the Baidu banner when one is available. Its height is width / 6.4, rounded, so a width
     * of 1080 gives 169 and the 480 fallback for an unknown width gives 75.
     */
    void initBDBanner() {
        AdView adView = (AdView) LocalADMgr.getInstance().getBanner();
        RelativeLayout adContainer = ((RelativeLayout) rootview.findViewById(R.id.feed_ad));
        if (adView != null) {
            adBDView = adView;
            adContainer.setVisibility(View.VISIBLE);
            int w = DeviceInfo.WIDTH;
            if (w == 0) {
                w = 480;
            }
            RelativeLayout.LayoutParams reLayoutParam = new RelativeLayout.LayoutParams(w, Math.round(w / 6.4f));
            adContainer.addView(adView, reLayoutParam);
        }
    }

    /**
     * The Baidu banner takes precedence. Otherwise a feed ad fills the container, or the container
     * is hidden when there is none.
     */
    private void initBanner() {
        if (LocalADMgr.getInstance().isUseBaiduAD()) {
            initBDBanner();
            return;
        }
        FeedAD ad = LocalADMgr.getInstance().getComicInfoTTDrawAd();
        RelativeLayout adContainer = ((RelativeLayout) rootview.findViewById(R.id.feed_ad));
        if (ad == null) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            addAdView(ad, adContainer);
        }
    }


    /**
     * Handles each comment page. A page with no comments returns at once, leaving the total,
     * titles and footer as they were.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String content) {
            if (m_commentdispatcher != null && !TextUtils.isEmpty(content)) {
                final CommentResponse list = RequestUtils.parseCommentJson(content);
                if (list.commentList.isEmpty()) {
                    return;
                }
                commentTotalNum = list.iTotalNum;


                // The first page also builds both section titles, with the comment count in the
                // second, and puts its comments at the top. Later pages are appended.
                if (m_commentdispatcher.curIsFirstPage()) {
                    ArrayList<String> headtitle = new ArrayList<String>();
                    String sectionTitle = "漫画列表";
                    if(LocalADMgr.getInstance().bVipSection){
                        // The longer parts title appears only when the VIP section switch is on,
                        // the comic is a VIP comic and the user's vip status is not 1.
                        if(FavoriteMgr.getInstance().isVipComic(comicInfo) == true && ModMgr.getUserMgr().vipStatus() != 1){
                            sectionTitle = "漫画列表（为缓解服务器压力,最新章节将在第二天依次放出,非会员用户等等就可以看哦,抱歉了)";
                        }
                    }
                    headtitle.add(sectionTitle);
                    headtitle.add("最新评论(" + commentTotalNum + ")");
                    rootAdapter.setHeadTitle(headtitle);
                    commentAdapter.addItemTop(list.commentList);
                } else {
                    commentAdapter.addItemLast(list.commentList);
                }
                // The footer is added once while fewer comments are held than the total, and
                // removed once the count reaches it. For example, with a total of 45 it shows at
                // 20 and disappears at 45. The null checks keep it from being added twice.
                if (commentAdapter.getList().size() < commentTotalNum && footview == null) {
                    ListView lv = (ListView) rootview.findViewById(R.id.comicinfo_list);
                    footview = View.inflate(MainActivity.getInstance(), R.layout.comic_list_footview, null);
                    lv.addFooterView(footview);
                }
                if (commentAdapter.getList().size() >= commentTotalNum && footview != null) {
                    ListView lv = (ListView) rootview.findViewById(R.id.comicinfo_list);
                    lv.removeFooterView(footview);
                    footview = null;
                }
                rootAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void LoadMore() {

        // Asks for the next page only after the details have loaded and while the held comments
        // are fewer than the reported total.
        if (null != m_commentdispatcher && commentAdapter.getList().size() < commentTotalNum) {
            m_commentdispatcher.requestNextPage();
        }
    }

    private int commentTotalNum;
    private RequestDispatcher m_commentdispatcher;
    String replyID;

    /**
     * A logged-out user only gets the login prompt. Otherwise replyID is stored for the next
     * postComment, and the comment bar takes focus with a reply hint and the keyboard.
     */
    @Override
    public void replyComment(String replyID1, String name) {
        if (!ModMgr.getUserMgr().isLogin()) {
            new com.zenbedor.base.uilib.AlertDialog.Builder(getActivity()).setMessage("您还没有登录，是否现在登录？")
                    .setPositiveButton("确定", loginListener)
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }
        replyID = replyID1;
        EditText et = ((EditText) rootview.findViewById(R.id.commentbar));
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.setHint("回复" + name + ":");
        UIUtils.showKeyboard(et);
    }
    /**
     * Inflates the ad footer into the container and sizes it from the screen width when the width
     * is known. Integer division runs left to right, so with a width of 1080 and a padding of 78
     * px the list height is 1002 / 3 = 334, then 668, then 222, plus the top margin. The single
     * picture takes the width minus 20 dp, at width / 1.78 truncated.
     */
    public void addAdView(FeedAD ad, ViewGroup container) {
        ViewGroup adLayout = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.picad_footer, null);
        container.addView(adLayout);
        adLayout.findViewById(R.id.toptip).setVisibility(View.GONE);
        adLayout.findViewById(R.id.ad_indicator).setVisibility(View.VISIBLE);
        if (DeviceInfo.WIDTH != 0) {
            View pictable = adLayout.findViewById(R.id.piclist);
            int marginTop = ScreenUtility.dip2px(10);
            int gPadding = ScreenUtility.dip2px(26);
            int h = (DeviceInfo.WIDTH - gPadding) / 3 * 2 / 3;
            h += marginTop;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pictable.getLayoutParams();
            lp.height = h;
            pictable.setLayoutParams(lp);
            View v = adLayout.findViewById(R.id.picview);
            lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            lp.width = DeviceInfo.WIDTH - ScreenUtility.dip2px(20);
            lp.height = (int) (lp.width / 1.78);
            v.setLayoutParams(lp);
        }
        ((TextView) adLayout.findViewById(R.id.contentview)).setText(ad.getDesc());
        View clickView = adLayout.findViewById(R.id.clickview);
        ad.source = UmengEventTracker.PICLIST;
        ad.onShow(adLayout, clickView);
        // Image or video content is filled in only for ad type 3. Modes 2 and 3, and any unlisted
        // mode, use the single-image layout, mode 4 the three-image layout and mode 5 the video
        // layout.
        if (ad.getADType() == 3) {
            switch (ad.getImageMode()) {
                case 2:
                case 3:
                    setSingleImageAdView(ad, adLayout);
                    break;
                case 4:
                    setImageGroupAdView(ad, adLayout);
                    break;
                case 5:
                    setVideoAdView(ad, adLayout);
                    break;
                default:
                    setSingleImageAdView(ad, adLayout);
                    break;
            }

        }
    }

    /**
     * Shows only the single picture and clears the video panel. The view's tag holds the URL that
     * is being loaded into it.
     */
    void setSingleImageAdView(FeedAD ad, ViewGroup container) {
        ImageView picview = (ImageView) container.findViewById(R.id.picview);
        ViewGroup piclist = (ViewGroup) container.findViewById(R.id.piclist);
        ViewGroup videopanel = (ViewGroup) container.findViewById(R.id.videopanel);
        picview.setVisibility(View.VISIBLE);
        piclist.setVisibility(View.GONE);
        videopanel.setVisibility(View.GONE);
        videopanel.removeAllViews();
        picview.setTag(ad.getImgUrl());
        m_imgWorker.loadImage("", ad.getImgUrl(), picview);
    }

    void setImageGroupAdView(FeedAD ad, ViewGroup container) {
        ImageView picview = (ImageView) container.findViewById(R.id.picview);
        ViewGroup piclist = (ViewGroup) container.findViewById(R.id.piclist);
        ViewGroup videopanel = (ViewGroup) container.findViewById(R.id.videopanel);
        picview.setVisibility(View.GONE);
        piclist.setVisibility(View.VISIBLE);
        videopanel.setVisibility(View.GONE);
        videopanel.removeAllViews();
        ImageView picview1 = (ImageView) piclist.findViewById(R.id.picview1);
        ImageView picview2 = (ImageView) piclist.findViewById(R.id.picview2);
        ImageView picview3 = (ImageView) piclist.findViewById(R.id.picview3);
        ArrayList<String> imgUrls = ad.getImgUrls();
        // With fewer than three URLs the three-image row is shown but left empty.
        if (imgUrls.size() < 3) {
            return;
        }
        picview1.setTag(imgUrls.get(0));
        m_imgWorker.loadImage("", imgUrls.get(0), picview1);
        picview2.setTag(imgUrls.get(1));
        m_imgWorker.loadImage("", imgUrls.get(1), picview2);
        picview3.setTag(imgUrls.get(2));
        m_imgWorker.loadImage("", imgUrls.get(2), picview3);
    }

    void setVideoAdView(FeedAD ad, ViewGroup container) {
        ImageView picview = (ImageView) container.findViewById(R.id.picview);
        ViewGroup piclist = (ViewGroup) container.findViewById(R.id.piclist);
        ViewGroup videopanel = (ViewGroup) container.findViewById(R.id.videopanel);
        picview.setVisibility(View.GONE);
        piclist.setVisibility(View.GONE);
        videopanel.setVisibility(View.VISIBLE);
        videopanel.removeAllViews();
        View adView = ad.getAdView();
        if (adView != null) {
            // A platform view can have only one parent, so the video view is first removed from
            // any previous container by clearing that container.
            ViewGroup vg = (ViewGroup) adView.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
            // Uses the width minus 20 dp when the screen width is known, or 226 dp otherwise, at
            // 16:9. For example, 1020 gives 1020 * 9 / 16 = 573 after integer division.
            int w = ScreenUtility.dip2px(226);
            if (DeviceInfo.WIDTH > 0) {
                w = DeviceInfo.WIDTH - ScreenUtility.dip2px(20);
            }
            int h = w * 9 / 16;
            adView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            videopanel.addView(adView);
        }
    }
}
