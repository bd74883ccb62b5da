/*
 * A search screen with a search bar, a history tag list, a category panel (a ChannelLibFragment
 * added as a child) and a pager of result tabs. The Enter key, the search button, a history tag,
 * the delegate search() call and the initial key from the arguments all lead to searchData.
 * searchData first screens the key against a forbidden list and a set of exact-match command keys.
 * Otherwise it hands the key to the SearchResultFragment on the current tab, records it in history
 * and swaps the category panel for the results panel. m_strKey, mCurrentTab and bShowSearchPanel
 * are shared by searchData, the pager callbacks and the back-key handler, and all of them rely on
 * rootview and searchCat, which onCreateView sets.
 */
package com.zenbedor.ui.search;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseProgressDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.comic.MyAdapter;
import com.zenbedor.ui.comic.TitleIndicator;
import com.zenbedor.ui.comic.ViewPagerCompat;
import com.zenbedor.ui.cp.ChannelLibFragment;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

public class SearchOtherFragment extends BaseSwipeFragment implements SearchDelegate, ViewPager.OnPageChangeListener {

    /**
     * The tab constants are indices into mTabs; in delayed-AD mode supplyTabs builds only indices
     * 0 and 1, so COMIC_TAB has no tab there.
     */
    public static final String Tag = "SearchOtherFragment";
    public static final int PIC_TAB = 0;
    public static final int VIDEO_TAB = 1;
    public static final int COMIC_TAB = 2;

    /**
     * When true, onKeyDown does not consume Back even while results are showing, so the host
     * handles it instead.
     */
    boolean breturnforce = false;

    /**
     * The last key searched, or the key from the arguments until the first search; onPageSelected
     * replays it on the newly selected tab.
     */
    String m_strKey;
    private BaseProgressDialog progressDialog = null;
    MultipleTextView m_historyTV;
    List<String> m_searchHistory;
    /**
     * True while the results panel is visible; onKeyDown reads and resets it.
     */
    boolean bShowSearchPanel = false;

    protected int mCurrentTab = PIC_TAB;
    protected int mLastTab = -1;
    protected int mDefaultTab = PIC_TAB;
    /**
     * One-shot guard so the global layout listener runs the initial search only on the first
     * layout pass.
     */
    protected boolean bLoadData = false;
    protected TitleIndicator mIndicator;
    protected ViewPagerCompat mPager;

    protected ArrayList<IndicatorFragment.TabInfo> mTabs = new ArrayList<IndicatorFragment.TabInfo>();
    protected MyAdapter myAdapter = null;

    public TitleIndicator getIndicator() {
        return mIndicator;
    }

    /**
     * A null or empty key is stored as "", so the first-layout check skips the initial search and
     * the view opens on the category panel.
     */
    public static final SearchOtherFragment newInstance(String key, int iDefaultTab) {
        SearchOtherFragment fragSearch = new SearchOtherFragment();
        if (TextUtils.isEmpty(key))
            key = "";
        Bundle args = new Bundle(2);
        args.putString("key", key);
        args.putInt("defaulttab", iDefaultTab);
        fragSearch.setArguments(args);

        return fragSearch;
    }

    private final void initViews() {
        // supplyTabs returns mDefaultTab, so onCreateView must read the arguments before calling
        // this method or the default tab would be ignored.
        mCurrentTab = supplyTabs(mTabs);
        myAdapter = new MyAdapter(getActivity(), getChildFragmentManager(), mTabs);
        // Find the ViewPagerCompat and set the adapter and listener
        mPager = (ViewPagerCompat) rootview.findViewById(R.id.pager);
        mPager.setAdapter(myAdapter);
        mPager.setOnPageChangeListener(this);
        // Keeping every tab offscreen-alive means each tab's fragment stays attached, so
        // clearSearchResult and tab switches can reach all of them.
        mPager.setOffscreenPageLimit(mTabs.size());

        mIndicator = (TitleIndicator) rootview.findViewById(R.id.pagerindicator);
        mIndicator.init(mCurrentTab, mTabs, mPager);
        mPager.setCurrentItem(mCurrentTab);
        mLastTab = mCurrentTab;
    }

    /**
     * Fills the container with one SearchResultFragment tab per media type: two tabs in delayed-AD
     * mode, four otherwise. The returned index becomes the initially selected tab.
     */
    protected int supplyTabs(List<IndicatorFragment.TabInfo> container) {
        if (LocalADMgr.getInstance().isDelayShowAD()) {
            container.add(new IndicatorFragment.TabInfo(0, "腐图", "pic", SearchResultFragment.class));
            container.add(new IndicatorFragment.TabInfo(0, "视频", "anim", SearchResultFragment.class));

        } else {
            container.add(new IndicatorFragment.TabInfo(0, "图片", "pic", SearchResultFragment.class));
            container.add(new IndicatorFragment.TabInfo(0, "视频", "anim", SearchResultFragment.class));

            container.add(new IndicatorFragment.TabInfo(0, "漫画", "comic",
                    SearchResultFragment.class));
            container.add(new IndicatorFragment.TabInfo(0, "音频", "music", SearchResultFragment.class));

        }

        return mDefaultTab;
    }

    void clearSearchResult() {
        // instanceof also skips entries whose fragment is still null, so tabs that were never
        // created are left alone.
        for (IndicatorFragment.TabInfo frag : mTabs) {
            if (frag.fragment instanceof SearchResultFragment) {
                ((SearchResultFragment) frag.fragment).clearSearchResult();
            }
        }
    }

    View rootview;
    View searchCat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before the views are built, because initViews uses mDefaultTab to
        // choose the starting page.
        super.onCreateView(inflater, container, savedInstanceState);

        final Bundle bundle = getArguments();
        if (null != bundle) {
            m_strKey = bundle.getString("key");
            mDefaultTab = bundle.getInt("defaulttab");

        }

        // Delayed-AD mode has only two tabs, so the default is forced to the first one and a
        // stored index such as COMIC_TAB cannot point past the end of mTabs.
        if (LocalADMgr.getInstance().isDelayShowAD()) {
            mDefaultTab = PIC_TAB;
        }

        rootview = inflater.inflate(R.layout.search_other_fragment, container, false);
        initViews();
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
        mPager.setPageMarginDrawable(R.color.page_viewer_margin_color);
        searchCat = rootview.findViewById(R.id.searchcat);

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        ChannelLibFragment channelLibFragment = new ChannelLibFragment();
        channelLibFragment.setDelegate(this);
        t.add(R.id.searchtippannel, channelLibFragment);
        t.commit();

        rootview.findViewById(R.id.search_bar_btn_clear).setOnClickListener(clickListener);
        Button btnSearch = (Button) rootview.findViewById(R.id.search_bar_btn_search);
        btnSearch.setOnClickListener(clickListener);
        btnSearch.setText(getResources().getString(R.string.search_bar_search_btn));
        BaseImageView btnreturn = (BaseImageView) rootview.findViewById(R.id.returnbtn);
        btnreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When this fragment is hosted outside the main activity, Return finishes that
                // whole activity; inside MainActivity it only closes the fragment.
                if (MainActivity.getInstance() != getActivity()) {
                    getActivity().finish();
                } else {
                    close();
                }

            }
        });

        searchedit = (EditText) rootview.findViewById(R.id.searchbar);
        searchedit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Returning false below leaves the EditText's default key handling in place. Enter
                // searches once, on its key-down.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText e = (EditText) (getView().findViewById(R.id.searchbar));
                    String key = e.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        // Keys starting with "fv" open a comic by number in openHideMenu, so they
                        // are not tracked as user searches.
                        if (!key.startsWith("fv"))
                            UmengEventTracker.trackUserSearch(key);
                        searchData(key);
                        e.clearFocus();
                        UIUtils.hideKeyboard(e);
                    }
                }
                return false;
            }
        });

        searchedit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                View v = rootview.findViewById(R.id.search_bar_btn_clear);
                // An empty box hides the clear button and brings the category panel back. A
                // non-empty box does not hide the panel; searchData does that once a search
                // actually runs.
                if (TextUtils.isEmpty(s)) {
                    v.setVisibility(View.INVISIBLE);
                    searchCat.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The initial search is deferred from onCreateView to the first layout pass. The listener
        // then removes itself, using the older method name below API 16 where the newer one does
        // not exist.
        rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!bLoadData) {
                    bLoadData = true;
                    if (!TextUtils.isEmpty(m_strKey)) {
                        searchData(m_strKey);
                        // The text is set after searchData, so the box shows the key that was
                        // searched.
                        searchedit.setText(m_strKey);
                        UIUtils.hideKeyboard(searchedit);
                    }

                    ViewTreeObserver obs = rootview.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }

                }

            }
        });

        m_historyTV = (MultipleTextView) rootview.findViewById(R.id.search_tip_list);

        m_historyTV.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {
            @Override
            public void onMultipleTVItemClick(View v, int position) {
                // The bounds check guards against clicks on a list that has just been cleared.
                if (position >= 0 && position < m_searchHistory.size()) {
                    // the last entry is the "clear history" item
                    if (position == m_searchHistory.size() - 1) {
                        // Clearing empties both the stored history and the local list, so the tag
                        // view redraws with no entries.
                        SearchHistory.getInstance().clearHistory();
                        m_searchHistory.clear();
                        m_historyTV.setTextViews(m_searchHistory);
                        m_historyTV.invalidate();

                    } else {
                        search(m_searchHistory.get(position));
                    }
                }

            }
        });
        // The history list is loaded after the click listener is attached, but clicks only arrive
        // later, so the listener always sees the filled list.
        m_searchHistory = SearchHistory.getInstance().getHistory();
        if (!m_searchHistory.isEmpty()) {

            // The extra entry is appended last, which is what the click listener relies on when it
            // treats the final position as the clear action.
            m_searchHistory.add("\u6e05\u9664\u641c\u7d22\u8bb0\u5f55");
        } else {
            rootview.findViewById(R.id.search_history).setVisibility(View.GONE);
        }
        m_historyTV.setTextViews(m_searchHistory);

        return rootview;
    }

    @Override
    public void search(String key) {
        // Reads the box through getView(), so this only works once the view is created; it fills
        // the box first so that the shown text matches the search.
        EditText e = (EditText) (getView().findViewById(R.id.searchbar));
        e.setText(key);
        searchData(key);

        e.clearFocus();
        UIUtils.hideKeyboard(e);

    }

    /**
     * Returns true when the key was handled as a command, which makes searchData stop. For any
     * admin level above 0, the key is recorded in history before the level-specific keys are
     * checked: level 1 handles "6" to "8", level 3 handles "5" and level 2 handles "1" to "8".
     * Keys that match no command fall through to the "fv" check.
     */
    public boolean openHideMenu(String key) {
        int level = ModMgr.getUserMgr().getAdminType();
        if (level > 0) {
            SearchHistory.getInstance().addHistory(key);
            if (level == 1)
            {
                if ("7".equals(key)) {
                    AdminMgr.getInstance().adminClearServerCache("clpicrecent", "");
                    AdminMgr.getInstance().adminClearServerCache("clfeedrecent", "");

                    return true;
                } else if ("6".equals(key)) {
                    AdminMgr.getInstance().adminClearServerCache("clshortcomic1", "短漫第一页");
                    return true;
                } else if ("8".equals(key)) {
                    AdminMgr.getInstance().adminClearServerCache("resetuploadpic", "最新图片第一页");
                    return true;
                }
            }
            if (level == 3)
            {
                if ("5".equals(key)) {
                    SearchHistory.getInstance().addHistory(key);
                    AdminMgr.getInstance().adminClearServerCache("clfeedrecent", "");
                    return true;
                }
            }
            if (level == 2)
            {
                if ("1".equals(key)) {
                    AdminMgr.getInstance().adminClearServerCache("clrecentcache", "最新上传图片");

                    return true;
                } else if ("2".equals(key)) {
                    AdminMgr.getInstance().adminClearServerCache("cluserhot", "花花榜");
                    return true;
                } else if ("3".equals(key)) {
                    AdminMgr.getInstance().adminClearServerCache("clshortcomic", "短漫");
                    return true;
                } else if ("4".equals(key)) {
                    AdminMgr.getInstance().adminClearServerCache("clfeedlist", "feed");
                    return true;
                } else if ("5".equals(key))
                {
                    SearchHistory.getInstance().addHistory(key);
                    AdminMgr.getInstance().adminClearServerCache("clfeedrecent", "");
                    return true;
                } else if ("6".equals(key))
                {
                    AdminMgr.getInstance().adminClearServerCache("clshortcomic1", "短漫第一页");
                    return true;
                } else if ("7".equals(key))
                {
                    AdminMgr.getInstance().adminClearServerCache("clpicrecent", "");
                    return true;
                } else if ("8".equals(key))
                {
                    AdminMgr.getInstance().adminClearServerCache("resetuploadpic", "最新图片第一页");
                    return true;
                }

            }
        }
        // The prefix check ignores case, and the rest must be numeric: "fv1024" opens the comic
        // page with rid "1024". A bad suffix shows a toast and returns false, so searchData goes
        // on to search the raw text.
        if (!TextUtils.isEmpty(key) && key.toLowerCase().startsWith("fv")) {
            String k = key.substring(2);
            if (!StringUtils.isNumeric(k)) {
                BaseToast.show("番号输入错误");
                return false;
            }
            ComicInfoBase comic = new ComicInfoBase();
            comic.rid = k;
            if (comic != null) {
                FragmentControl.getInstance().showMainFrag(ComicInfoFragment.newInstance(comic, "fv"), "ComicInfoFragment");
                UmengEventTracker.trackComicOpen(comic, "fv");
            }

            return true;
        }
        return false;
    }

    /**
     * Splits the comma-separated "server_forbid_search" config value and checks for an exact,
     * case-sensitive match; a null key never matches.
     */
    boolean isforbidText(String key) {
        String forbid[] = StringUtils.split(ConfMgr.getStringValue("appconfig", "server_forbid_search", ""), ',');

        for (int i = 0; i < forbid.length; i++) {
            if (key != null && key.equals(forbid[i]))
                return true;
        }
        return false;
    }

    public void searchData(String key) {

        // A forbidden key shows the same "no results" toast a real search might and stops before
        // any tracking or history update.
        if (isforbidText(key)) {
            BaseToast.show("没有搜索结果");
            return;
        }

        if (openHideMenu(key))
            return;
        // Each of these exact-match keys shows a diagnostic dialog, or toggles a setting, and then
        // returns without running a search or touching history.
        if ("999".equals(key)) {
            int i = ConfMgr.getIntValue("appconfig", "animmorepara", 0);
            new AlertDialog.Builder(getActivity()).setMessage("temp:" + i).setPositiveButton("确定", null).show();
            return;

        }

        if ("666666".equals(key)) {
            new AlertDialog.Builder(getActivity()).setMessage("Device:" + ModMgr.getUserMgr().getDevice()).setPositiveButton("确定", null).show();
            return;

        }
        if ("777777".equals(key)) {
            new AlertDialog.Builder(getActivity()).setMessage("Device:" + DeviceInfo.DEVICE_ID).setPositiveButton("确定", null)
                    .show();
            return;

        }
        if ("888888".equals(key)) {
            new AlertDialog.Builder(getActivity()).setMessage("userid:" + ModMgr.getUserMgr().getUserID()).setPositiveButton("确定", null).show();
            return;

        }
        if ("999999".equals(key)) {
            new AlertDialog.Builder(getActivity()).setMessage("localDeviceID:" + AppInfo.LOCALDEVICEID).setPositiveButton("确定", null).show();
            return;

        }
        if ("77fate33Zero".equals(key)) {
            AppInfo.changeforb();
            BaseToast.show("封印解除");
            return;
        }
        // large numeric keys are treated as user ids
        if (StringUtils.isNumeric(key)) {
            int userId = StringUtils.String2Int(key, 0);
            if (userId > 1000) {
                UserItem item = new UserItem();
                item.id = userId;
                if (item.id != 0)
                    SocialMgr.getInstance().showUserActivity(item);
            }
        }
        // The key is stored before it is forwarded, so later tab switches replay this key on their
        // own tab.
        m_strKey = key;
        UmengEventTracker.trackSearchComic(key);
        // Only the current tab's fragment searches now; the other tabs get the key when
        // onPageSelected fires for them.
        if (mTabs.get(mCurrentTab).fragment instanceof SearchResultFragment)
            ((SearchResultFragment) mTabs.get(mCurrentTab).fragment).search(key);
        rootview.findViewById(R.id.searchresult).setVisibility(View.VISIBLE);
        SearchHistory.getInstance().addHistory(key);
        // searchCat is made invisible rather than gone, which keeps the layout stable; onKeyDown
        // makes it visible again.
        searchCat.setVisibility(View.INVISIBLE);
        bShowSearchPanel = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    EditText searchedit;

    @Override
    public void close() {
        UIUtils.hideKeyboard(searchedit);
        // The keyboard is hidden before the base close so it does not stay up after the fragment
        // leaves.
        super.close();

    };

    @Override
    public void Pause() {
        UIUtils.hideKeyboard(searchedit);
    };

    /**
     * A single dialog is created lazily and reused, so repeated calls only update the message and
     * show it again.
     */
    protected final void showProcess(String msg) {
        if (progressDialog == null) {
            progressDialog = new BaseProgressDialog(getActivity());
            progressDialog.setProgressStyle(BaseProgressDialog.STYLE_HORIZONTAL);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

    }

    /**
     * Dismisses only a dialog that exists and is showing, so it is harmless to call before
     * showProcess or twice in a row.
     */
    protected final void hideProcess() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            // The search button follows the same path as Enter in the box, except that an empty
            // box here shows a prompt toast instead of doing nothing.
            if (v.getId() == R.id.search_bar_btn_search) {
                EditText e = (EditText) (getView().findViewById(R.id.searchbar));
                String key = e.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    if (!key.startsWith("fv"))
                        UmengEventTracker.trackUserSearch(key);
                    searchData(key);
                    e.clearFocus();
                    UIUtils.hideKeyboard(e);
                } else {
                    BaseToast.show("请输入搜索词");
                }
            } else if (v.getId() == R.id.search_bar_btn_clear) {
                EditText e = (EditText) (getView().findViewById(R.id.searchbar));
                // Emptying the text fires the TextWatcher, which hides this clear button and
                // brings back the category panel.
                e.setText("");
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Converts the page position into an absolute pixel offset for the indicator. With a width
        // of 1080, a margin of 20, position 1 and an offset of 300, it passes (1080 + 20) * 1 +
        // 300 = 1400.
        mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onSwitched(position);
        // mCurrentTab is updated before the search, so a later searchData call targets the tab now
        // shown.
        mCurrentTab = position;
        if (position >= 0 && position < mTabs.size()) {
            IndicatorFragment.TabInfo info = mTabs.get(position);
            if (info.fragment instanceof SearchResultFragment) {
                SearchResultFragment searchFrag = (SearchResultFragment) info.fragment;
                if (searchFrag != null)
                    searchFrag.search(m_strKey);
            }
            UmengEventTracker.trackIndicatorClick(info.name);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // remember the tab once the pager has settled
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // mLastTab is updated only once the pager comes to rest, not during a drag.
            mLastTab = mCurrentTab;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first returns from results to the category panel and consumes the key. It falls
        // through (returns false) when no results are shown or when breturnforce is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && bShowSearchPanel && !breturnforce) {
            rootview.findViewById(R.id.searchresult).setVisibility(View.INVISIBLE);
            searchCat.setVisibility(View.VISIBLE);
            // The results in every tab are cleared, so reopening a tab later does not show stale
            // results from the previous key.
            clearSearchResult();
            bShowSearchPanel = false;
            return true;
        }
        return false;
    }

    public void setReturnForce(boolean breturnforce) {
        this.breturnforce = breturnforce;
    }

}
