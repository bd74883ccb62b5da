/*
 * Shows a waterfall list of novels: either the online library, fetched page by page, or, when
 * built with the key "local", the saved novel list with pulling turned off. createView must run
 * first. It wires the list and the adapter and, online, a request dispatcher whose responses
 * arrive in onGaoNetResponseComplete. Tapping a novel checks VIP access, then opens it if its file
 * exists or else starts a single download whose callbacks redraw progress and, on success, open
 * the reader. The novel list from ModMgr is shared: opening moves a novel to its end, and the
 * online view shows its last three entries as recent reads.
 */
package com.zenbedor.ui.waterfall;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.NovelList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.NovelLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.novel.NovelReadActivity;
import com.zenbedor.ui.setting.NovelHistoryFragment;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class NovelLibWaterfall implements  XListView.IXListViewListener, GaoINet.Delegate {
    RequestDispatcher m_dispatcher;
    XListView m_xListView;
    StaggeredNovelLibAdapter m_catAdapter;
    KwDate m_refreshDate;
    View mReturnTop;
    boolean bresume;
    /**
     * Set only by the constructor when the key is "local"; local mode creates no dispatcher and
     * registers no list listener.
     */
    boolean blocal=false;
    public NovelLibWaterfall(String strkey) {
        this.strkey = strkey;
        if ("local".equals(this.strkey)) blocal = true;
    }

    /**
     * Opens the VIP page from the main activity; used as the confirm button of the VIP prompt.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            Intent intent = new Intent(MainActivity.getInstance(),
                    VipInfoActivity.class);

            MainActivity.getInstance().startActivity(intent);
        }

    };
    /**
     * Must run before any method that touches the list or adapter, since those fields are assigned
     * only here.
     */
    public void createView(View view) {
        if (!blocal) m_dispatcher = RequestorFactory.createRequest(
                RequestorFactory.RequestType.NOVEL_LIB, "", this);
        m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
        if (blocal) {
            m_xListView.setPullLoadEnable(false);
            m_xListView.setPullRefreshEnable(false);
        } else {
            m_xListView.setPullLoadEnable(true);
            m_xListView.setXListViewListener(this);
        }

        PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                    int position, long id) {
                NovelInfoItem selectItem = (NovelInfoItem) m_xListView
                        .getItemAtPosition(position);
                // A null item at the tapped position opens the reading-history screen instead of a
                // novel.
                if (selectItem == null) {

                    FragmentControl.getInstance().showMainFrag(
                            new NovelHistoryFragment(),
                            "NovelHistoryFragment");
                    return;
                }

                if (selectItem.bvip) {
                    // Any VIP status other than 1 counts as non-VIP for a VIP-only novel, so the
                    // prompt shows and no download starts.
                    if (ModMgr.getUserMgr().vipStatus() != 1) {

                        new AlertDialog.Builder(parent.getContext())
                                .setMessage(
                                        "该小说暂时只对vip用户开放")
                                .setPositiveButton(
                                        "开通会员",
                                        mLsn1)
                                .setNegativeButton(
                                        "取消",
                                        null).show();

                        return;
                    }
                }

                KwDebug.classicAssert(selectItem != null);
                clickNovel(selectItem);
            }
        };
        m_xListView.setOnItemClickListener(itemClickListener);
        m_catAdapter = new StaggeredNovelLibAdapter(view.getContext());
        m_xListView.setAdapter(m_catAdapter);
        mReturnTop = view.findViewById(R.id.returntop);

        mReturnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_xListView.smoothScrollToPosition(0);
            }
        });
        m_xListView
                .setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(PLA_AbsListView view,
                            int scrollState) {

                    }

                    @Override
                    public void onScroll(PLA_AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // The return-to-top button appears once more than ten items are scrolled
                        // past.
                        if (firstVisibleItem > 10)
                            showReturnTip(true);
                        else
                            showReturnTip(false);
                    }
                });

        NovelList data = ModMgr.getListMgr().getNovelList();
        if (data != null) {
            m_catAdapter.isLocal = blocal;
            // Local mode shows the whole saved list, while online mode shows at most its last
            // three entries, which openNovel keeps as the latest opened. For 5 entries start is 2,
            // giving indexes 2, 3 and 4; for 2 entries start becomes -1 and is clamped to 0.
            if (blocal)
                m_catAdapter.addList(data);
            else {
                int start = data.size() - 3;
                if (start < 0) start = 0;
                for (int i = start; i < data.size(); i++) {
                    NovelInfoItem item = data.get(i);
                    m_catAdapter.addRecentRead(item);
                }
            }
        }

    }

    /**
     * The novel being downloaded, or null when no download runs; set in clickNovel and cleared in
     * finishDown.
     */
    NovelInfoItem downitem;
    /**
     * 下载文件的回调
     */
    IHttpNotify notify = new IHttpNotify() {
        @Override
        public void IHttpNotifyStart(HttpSession sess, int filesize,
                HttpResult result) {
            // After destroy (m_catAdapter null) the download's reports change nothing on screen.
            if (downitem != null && m_catAdapter != null) {
                downitem.filesize = filesize;
                m_catAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void IHttpNotifyProgress(HttpSession sess, int filesize,
                int downsize, byte[] data, int dataLen) {
            if (downitem != null && m_catAdapter != null) {
                // Redraws only when progress has grown by at least 3 percent of the file since the
                // last stored value. With filesize 1000 and 100 bytes stored, 120 gives
                // 20*100/1000 = 2 and is skipped, while 130 gives 3 and updates.
                if ((downsize - downitem.downsize) * 100 / filesize < 3) return;
                downitem.filesize = filesize;
                downitem.downsize = downsize;
                m_catAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IHttpNotifyFinish(HttpSession sess, HttpResult result) {
            if (result.isOk()) {
                finishDown(true);
            } else {
                finishDown(false);
            }
        }

        @Override
        public void IHttpNotifyFailed(HttpSession sess, HttpResult result) {
            KwFileUtils.deleteFile(downitem.getNovelTempPath());
            finishDown(false);
        }
    };

    /**
     * On success the temp file is copied to the final path before opening, so the final file
     * exists only after a finished download; clickNovel relies on that. The temp file is deleted
     * either way, and request is cleared so another download can start. After destroy the file is
     * still kept, but no reader opens and no list is redrawn.
     */
    void finishDown(boolean ok) {

        if (ok) {
            KwFileUtils.fileCopy(downitem.getNovelTempPath(),
                    downitem.getNovelPath());
            if (m_catAdapter != null) openNovel(downitem);
        } else {
            BaseToast.show("缓冲失败，请点击重试");
        }

        KwFileUtils.deleteFile(downitem.getNovelTempPath());
        request = null;
        if (downitem != null) downitem.isDowning = false;
        downitem = null;

        if (m_catAdapter != null) m_catAdapter.notifyDataSetChanged();
    }

    /**
     * Non-null while a download runs, which limits downloads to one at a time.
     */
    HttpSession request;
    void clickNovel(NovelInfoItem item) {
        // A file at the final path means an earlier download finished, since finishDown copies it
        // there only on success.
        if (KwFileUtils.isExist(item.getNovelPath())) {
            openNovel(item);
            return;
        }
        if (request != null) {
            BaseToast.show("正在缓冲其他小说，请稍候");
            return;
        }
        downitem = item;
        downitem.isDowning = true;
        request = new HttpSession();
        String tempPath = downitem.getNovelTempPath();
        // Any leftover temp file from an earlier attempt is removed before downloading to that
        // path.
        KwFileUtils.deleteFile(tempPath);
        request.asyncDownload(item.url, tempPath, notify);
        // Redraws so the adapter can show the item's isDowning state.
        m_catAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the novel to the end of the shared novel list. When an equal entry exists, the list's
     * own instance is taken out, given storage ID 0 and appended again; otherwise the item is
     * simply appended. The reader is then started with the novel's id under "rid".
     */
    void openNovel(NovelInfoItem item) {
        NovelList list = ModMgr.getListMgr().getNovelList();
        int pos = list.indexOfEx(item);
        if (pos == -1) {
            list.add(item);
        } else {
            item = list.get(pos);
            list.remove(pos);
            item.setStorageID(0L);
            list.add(item);
        }
        // Only online mode updates the recent-read row.
        if (!"local".equals(strkey)) m_catAdapter.addRecentRead(item);
        Intent intent = new Intent(MainActivity.getInstance(),
                NovelReadActivity.class);
        intent.putExtra("rid", item.id);
        MainActivity.getInstance().startActivity(intent);
    }

    boolean bshowreturntop = false;
    String strkey;

    public void showReturnTip(boolean bshow) {
        // Visibility changes only when the wanted state differs from the stored one; INVISIBLE
        // keeps the button's layout space.
        if (bshowreturntop == bshow)
            return;
        if (bshow) {
            mReturnTop.setVisibility(View.VISIBLE);
        } else {
            mReturnTop.setVisibility(View.INVISIBLE);
        }
        bshowreturntop = bshow;

    }

    public void destroy() {
        m_xListView = null;
        m_catAdapter = null;
        // Clears the dispatcher's delegate so it no longer refers to this object.
        if (m_dispatcher != null)
            m_dispatcher.setDelegate(null);
        m_dispatcher = null;
    }

    @Override
    public void onHeaderViewGlobalLayout() {
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean bManual) {
        // No dispatcher exists in local mode or after destroy.
        if (m_dispatcher == null)
            return;

        m_xListView.setRefreshTime(getRefreshTime());
        m_dispatcher.refresh(bManual);

    }

    @Override
    public void onLoadMore() {
        if (m_dispatcher == null || m_dispatcher.isRequesting()) {
            return;
        }

        // With nothing loaded yet, a full refresh runs instead of a next-page request; a request
        // already in flight is not repeated.
        if (m_catAdapter.getCount() == 0) {
            m_xListView.startRefresh(false);
        } else {
            m_dispatcher.requestNextPage();
        }

    }

    @Override
    public void onGaoNetResponseComplete(String response) {
        // Both indicators stop before any check, so a failed or empty response still ends the
        // spinner.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher == null || TextUtils.isEmpty(response)) {
            BaseToast.show("搜索失败，请稍后再试");
            return;
        }
        
        NovelLibResponse res = RequestUtils.parseNovelJson(response);
        // An empty page changes nothing, not even the page count or the pull-to-load state.
        if (res.dataList.isEmpty()) {
            return;
        }
        m_dispatcher.setTotalPage(res.iTotalPage);
        // The first page goes to the top and stamps the refresh time shown on the next pull; later
        // pages are appended.
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            m_catAdapter.addItemTop(res.dataList);
        } else {
            m_catAdapter.addItemLast(res.dataList);
        }

        m_catAdapter.notifyDataSetChanged();
        // Pull-to-load stays enabled only while the dispatcher reports more pages.
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
    }

    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        }
        // Fallback text shown until a first page has loaded.
        return "╮(╯▽╰)╭";
    }

    public void Resume() {

        // Redraws the adapter on resume; bresume is set only here and in Pause.
        bresume = true;
        if (m_catAdapter != null) m_catAdapter.notifyDataSetChanged();
    }

    public void Pause() {
        bresume = false;
    }

}
