/*
 * Hosts the social feed tabs and a floating button that opens PostFeedActivity. The button first
 * requires storage permission, then login, and each missing step only starts its request, so the
 * user must tap again. supplyTabs builds either a single recommended tab or the full set with an
 * optional admin tab, and returns the tab index remembered in config. onPageSelected saves the
 * current tab and asks that tab's fragment to load its data.
 */
package com.zenbedor.ui.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.setting.app.AppFragment;

import java.util.List;

public class SocialFragment extends IndicatorFragment {
    public static final String Tag = "SocialFragment";
    /**
     * Set in onCreateView, so getInstance returns null until a view has been created.
     */
    private static SocialFragment instance;
    View rootview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = super.onCreateView(inflater, container, savedInstanceState);
        instance = this;
        ImageView floatbtn=(ImageView) rootview.findViewById(R.id.floatbtn);
        floatbtn.setVisibility(View.VISIBLE);
        floatbtn.setImageResource(R.drawable.add_feed);
        floatbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks permission before login, so a user missing both is asked for
                        // permission first.
                        if (!AppInfo.hasStoragePermissions(SocialFragment.this.getActivity())) {
                            AppInfo.requestStoragePermissions(SocialFragment.this
                                    .getActivity());
                            return;
                        }
                        if (!ModMgr.getUserMgr().isLogin()) {
                            ModMgr.getUserMgr().Login(SocialFragment.this.getActivity());
                            return;
                        }
                        Intent intent = new Intent(SocialFragment.this.getActivity(),
                                PostFeedActivity.class);
                        startActivity(intent);
                    }
                }
        );
        return rootview;
    }

    public static SocialFragment getInstance() {
        return instance;
    }

    @Override
    protected int supplyTabs(List<TabInfo> listTabInfo) {
        // In this restricted mode only the "main" tab exists, so any stored index other than 0 is
        // reset below.
        if (LocalADMgr.getInstance().isDelayShowAD() || "1".equals(AppInfo.ISFORTIP)) {
            listTabInfo.add(new TabInfo(0, "推荐", "main", FeedFragment.class));
        } else {
            listTabInfo.add(new TabInfo(0, "关注", "follow", FollowFeedFragment.class));
            listTabInfo.add(new TabInfo(0, "推荐", "main", FeedFragment.class));
            listTabInfo.add(new TabInfo(0, "最新", "recent", FeedFragment.class));
            listTabInfo.add(new TabInfo(0, "应用", "app", AppFragment.class));
            int admintype = ConfMgr.getIntValue("appconfig", "admin_type", 0);
            // admin_type values 2 and 3 add the fifth "admin" tab; any other value, including the
            // default 0, gives four tabs.
            if (admintype == 2 || admintype == 3) {
                listTabInfo.add(new TabInfo(0, "审核", "admin",
                        FeedFragment.class));
            }
        }

        // Defaults to 1; with the single-tab list, 1 >= size 1, so the index becomes 0.
        int tabindex = ConfMgr.getIntValue("appconfig", ConfDef.KEY_LIFE_TAB, 1);
        if (tabindex < 0 || tabindex >= listTabInfo.size())
            tabindex = 0;
        return tabindex;
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        //把最后选择的项目记录到配置文件
        ConfMgr.setIntValue("appconfig", ConfDef.KEY_LIFE_TAB, mCurrentTab, false);
        TabInfo info = this.mTabs.get(index);
        BaseFragment f = (BaseFragment) info.fragment;
        // The tab's fragment may not exist yet, in which case no load is requested.
        if (f != null) {
            f.loadData();
        }
    }


}
