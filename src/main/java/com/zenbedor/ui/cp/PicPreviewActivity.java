/*
 * Hosts a ShortComicPreviewFragment in the container view and feeds it the "pic" bundle from the
 * launching intent. A new intent reaching an existing instance goes to the same fragment, which is
 * refreshed instead of re-created. Key presses go to the fragment first, and page start, resume
 * and end are reported to MobclickAgent.
 */
package com.zenbedor.ui.cp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.funvking.BaseFragmentActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.ShortComicPreviewFragment;
import com.umeng.analytics.MobclickAgent;

public class PicPreviewActivity extends BaseFragmentActivity
{
    public static final String Tag     = "PicPreviewActivity";

    /**
     * Either created in onCreate or, after recreation, looked up from the container. Both
     * onKeyDown and onNewIntent call into it.
     */
    ShortComicPreviewFragment                   fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.picpreview_activity);

        // A recreated activity gets back the fragment it had from the framework, which restores it.
        if (savedInstanceState != null)
        {
            fragment = (ShortComicPreviewFragment) this.getSupportFragmentManager().findFragmentById(R.id.container);
            return;
        }

        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

        Bundle bundle = getIntent().getBundleExtra("pic");
        // On first creation the fragment is built from the "pic" bundle and added to the
        // container.
        fragment = ShortComicPreviewFragment.newInstance(bundle);

        ft.add(R.id.container, fragment);
        ft.commit();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // setIntent comes first so that getIntent returns the new intent, whose bundle is then
        // handed to the fragment before the refresh.
        setIntent(intent);
        if (fragment != null)
        {
            fragment.setIntent(getIntent().getBundleExtra("pic"));
            fragment.refresh();
        }

    }

    private void getIntentData(Intent it)
    {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause()
    {
        super.onPause();    

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent ev)
    {
        // The fragment gets the first chance at each key, and the activity's default handling runs
        // only when the fragment returns false.
        if (fragment.onKeyDown(keyCode, ev))
        {
            return true;
        }

        return super.onKeyDown(keyCode, ev);
    }

    @Override
    protected void onStart()
    {
        // The page start is logged before super.onStart, and the page end before super.onStop.
        MobclickAgent.onPageStart(Tag);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        MobclickAgent.onPageEnd(Tag);
        super.onStop();
    }

}
