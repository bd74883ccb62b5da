/*
 * Shows one music list: header views filled by setListStatus and a track list fed either from the
 * MusicList in memory or from a MUSIC_LIST_INFO request keyed by its serverlistid. createView
 * registers this object for music-playback messages and listob for list-change messages. destroy
 * detaches both, so each createView needs a matching destroy. Pull gestures are switched off, so
 * onRefresh and onHeaderViewGlobalLayout do nothing. Playback events only redraw the adapter.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MusicListDetailWaterfall implements XListView.IXListViewListener,
        GaoINet.Delegate, IMusicObserver {
    XListView m_xListView;
    StaggeredMusicListAdapter m_catAdapter;
    RequestDispatcher m_dispatcher;
    KwDate m_refreshDate;

    String strSource;
    Activity mActivity;
    boolean bshowreturntop = false;
    String strkey;
    MusicList musiclist;
    protected int lvIndext;
    protected int status = 0;

    /**
     * Applies only when the source is "mylist": on a list-change message, the list's current
     * tracks are added again at the top of the adapter.
     */
    ListObserver listob = new ListObserver() {
        @Override
        public void IListObserver_musiclistChange() {
            if (m_catAdapter != null
                    && "mylist".equals(strSource)) {
                m_catAdapter.addItemTop(musiclist.getMusicArr());
                m_catAdapter.notifyDataSetChanged();
            }
        }
    };

    public MusicListDetailWaterfall(String key) {
        strkey = key;
    }

    public void createView(View parentView, String source, Activity a,
                           MusicList ml) {
        // Without a list nothing is set up: the assertion flags it and createView returns before
        // any view or dispatcher exists.
        if (ml == null) {
            KwDebug.classicAssert(false);
            return;
        }
        mActivity = a;
        strSource = source;
        // rootview must be set here because setListStatus, called at the end of createView, finds
        // its views through it.
        rootview = parentView;
        musiclist = ml;
        m_dispatcher = RequestorFactory.createRequest(
                RequestorFactory.RequestType.MUSIC_LIST_INFO, musiclist.serverlistid + "", this);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC,
                this);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST,
                listob);

        m_xListView = (XListView) parentView.findViewById(R.id.waterfall_list);

        m_xListView.setPullLoadEnable(false);
        m_xListView.setPullRefreshEnable(false);

        PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {

                MusicItem item = (MusicItem) m_xListView
                        .getItemAtPosition(position);
                if (item == null) {

                } else {

                    if (LocalADMgr.getInstance().doADClick(item, view)) {
                        return;
                    }
                    MusicItem pmi = MusicControl.getInstance().getPlayMusic();
                    // Tapping the track that is already playing opens the player instead of
                    // restarting playback.
                    if (pmi != null && item.id == pmi.id) {
                        Intent intent = new Intent(view.getContext(),
                                MusicPlayActivity.class);
                        mActivity.startActivity(intent);
                        return;
                    }

                    ArrayList<MusicItem> musicArr = m_catAdapter
                            .getMusicArr();
                    int changepos = m_catAdapter.getRealPos(position);
                    // Any other track starts the adapter's list from the mapped position, tagged
                    // "list_" plus the server list id. The player screen is not opened in this
                    // case.
                    MusicControl.getInstance().playList(musicArr, changepos,
                            "list_" + musiclist.serverlistid);
                }
            }
        };
        m_xListView.setOnItemClickListener(listener);

        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredMusicListAdapter(mActivity);
        m_catAdapter.setFromMusicList(musiclist);
        // The "mylist" source enables deletion. Its tracks come from memory when ml.uid is above
        // 0, and from a refresh(false) request otherwise. Other sources request with
        // refresh(true).
        if ("mylist".equals(strSource)) {
            m_catAdapter.setDeleteEnable();

            if (ml.uid > 0) {
                m_catAdapter.addItemTop(musiclist.getMusicArr());
            } else {
                m_dispatcher.refresh(false);
            }
        } else {
            m_dispatcher.refresh(true);
        }
        m_xListView.setAdapter(m_catAdapter);

        m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(
                    PLA_AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // The header is filled here from the list as passed in, and again after each reply updates
        // that list.
        setListStatus();
    }

    public void destroy() {
        m_xListView = null;
        m_catAdapter = null;
        if (m_dispatcher != null) {
            m_dispatcher.setDelegate(null);
        }
        m_dispatcher = null;

        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC,
                this);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST,
                listob);
    }

    @Override
    public void onHeaderViewGlobalLayout() {

    }

    View rootview;

    @Override
    public void onRefresh(boolean isHeader) {

    }

    /**
     * Pull-load is off from createView and is turned back on only if hasMorePage is true after a
     * reply.
     */
    @Override
    public void onLoadMore() {
        if (m_dispatcher == null) {
            return;
        }
        if (m_dispatcher.isRequesting()) {
            return;
        }
        if (m_catAdapter.getCount() == 0) {
            m_xListView.startRefresh(false);
        } else {
            m_dispatcher.requestNextPage();
        }
    }

    /**
     * Images load only when the adapter has an image worker and the URL is non-empty; the cover
     * URL goes into both the cover and the background view. Text fields keep their previous
     * content when the list's value is empty.
     */
    public void setListStatus() {

        ImageView coverimageView = (ImageView) rootview.findViewById(R.id.cover);
        ImageView userfaceView = (ImageView) rootview
                .findViewById(R.id.userface);
        ImageView bkView = (ImageView) rootview
                .findViewById(R.id.bkcover);
        ImageWorker mImageWorker = m_catAdapter.getImageWorker();
        if (mImageWorker != null) {
            if (!TextUtils.isEmpty(musiclist.cover)) {
                mImageWorker.loadImage("", musiclist.cover, coverimageView);
                mImageWorker.loadImage("", musiclist.cover, bkView);
            }
            if (!TextUtils.isEmpty(musiclist.upic)) {
                mImageWorker.loadImage("", musiclist.upic, userfaceView);
            }
        }
        TextView tv = (TextView) rootview.findViewById(com.dl7.player.R.id.title);
        if (!TextUtils.isEmpty(musiclist.title)) {
            tv.setText(musiclist.title);
        }
        TextView ust = (TextView) rootview
                .findViewById(R.id.username);

        if (!TextUtils.isEmpty(musiclist.uname)) {
            ust.setText(musiclist.uname);
        }
        TextView dest = (TextView) rootview
                .findViewById(R.id.des);
        if (!TextUtils.isEmpty(musiclist.des)) {
            dest.setText(musiclist.des);
        }

        TextView ptv = (TextView) rootview
                .findViewById(R.id.playtip);
        // listnum is embedded as-is in the play-all label: 12 yields a label ending in "(共12首)".
        ptv.setText("播放全部(共" + musiclist.listnum + "首)");

    }

    @Override
    public void onGaoNetResponseComplete(String strjson) {
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        // The toast text depends on whether the dispatcher is on its first page.
        if (m_dispatcher == null || TextUtils.isEmpty(strjson)) {
            m_xListView.setFootViewNull();
            if (m_dispatcher.curIsFirstPage()) {
                BaseToast.show("搜索失败，请稍后再试");
            } else {
                BaseToast.show("没有更多了");
            }
            return;
        }
        // Parsing writes into musiclist itself, so getMusicArr and the fields setListStatus reads
        // now hold the fetched data.
        RequestUtils.parseMusicListInfoJson(strjson, musiclist);
        if (musiclist.getMusicArr().isEmpty()) {
            m_xListView.setFootViewNull();
            return;
        }
        setListStatus();

        // The page total is fixed at one rather than taken from the reply, and hasMorePage below
        // reads that total.
        m_dispatcher.setTotalPage(1);
        if (m_dispatcher.curIsFirstPage()) {
            m_catAdapter.addItemTop(musiclist.getMusicArr());
        } else {
            m_catAdapter.addItemLast(musiclist.getMusicArr());
        }
        m_catAdapter.notifyDataSetChanged();
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }

    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        } else {
            return "╮(╯▽╰)╭";
        }
    }

    @Override
    public void IMusicObserver_ChangeMusic() {
    }

    /**
     * Playback start, pause and real start redraw the rows. The null check covers calls after
     * destroy has cleared the adapter.
     */
    @Override
    public void IMusicObserver_PlayStart() {
        if (m_catAdapter != null)
            m_catAdapter.notifyDataSetChanged();
    }

    @Override
    public void IMusicObserver_PlayComplete() {
    }

    @Override
    public void IMusicObserver_PlayPause(boolean bpaused) {
        if (m_catAdapter != null)
            m_catAdapter.notifyDataSetChanged();
    }

    @Override
    public void IMusicObserver_PlayRealStart() {
        if (m_catAdapter != null)
            m_catAdapter.notifyDataSetChanged();
    }

    @Override
    public void IMusicObserver_PlayProgress(int progress) {

    }

    @Override
    public void IMusicObserver_SeekComplete() {

    }
}
