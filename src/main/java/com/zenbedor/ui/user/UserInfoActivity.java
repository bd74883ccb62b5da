/*
 * Hosts UserIndicatorFragment for one user named in the launch intent. The intent carries a bundle
 * extra "user" holding the UserItem and an optional tab index. The fragment is added to the
 * container only once, key presses are offered to it first, and page start and end are reported to
 * analytics.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.funvking.BaseFragmentActivity;
import com.zenbedor.funvking.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class UserInfoActivity extends BaseFragmentActivity {

    final static public String Tag = "UserInfoActivity";
    UserIndicatorFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picpreview_activity);
        // The intent must carry the "user" bundle extra, or reading it fails. A missing "tab"
        // falls back to 0.
        Bundle bundle = getIntent().getBundleExtra("user");
        UserItem item = (UserItem) bundle.getSerializable("user");
        Serializable tab = bundle.getSerializable("tab");
        int deftab = 0;
        if (tab != null)
            deftab = (Integer) tab;
        FragmentManager fm = this.getSupportFragmentManager();
        // A recreated activity gets its page back from the fragment manager.
        fragment = (UserIndicatorFragment) fm.findFragmentById(R.id.container);
        if (fragment != null)
            return;
        FragmentTransaction trans = fm.beginTransaction();
        // The source argument is always empty here.
        fragment = UserIndicatorFragment.newInstance(item, deftab, "");
        trans.add(R.id.container, fragment);
        trans.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only getIntent() is replaced; the fragment already shown is not rebuilt for the new
        // user.
        setIntent(intent);
    }

    private void getIntentData(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first, and a true result consumes it.
        if (fragment.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        // Page start and end are paired in onStart and onStop under the same Tag.
        MobclickAgent.onPageStart(Tag);
        super.onStart();
    }

    @Override
    protected void onStop() {
        MobclickAgent.onPageEnd(Tag);
        super.onStop();
    }

}
