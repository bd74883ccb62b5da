package com.zenbedor.ui.comic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * One page per TabInfo: the page is an instance of the tab's class, given the tab's key through
 * its setKey(String) before it builds its view. The tab classes share no type, so setKey is
 * found by name.
 */
public class MyAdapter extends FragmentPagerAdapter {
    Context mContext;
    ArrayList<IndicatorFragment.TabInfo> tabs;

    public MyAdapter(Context context, FragmentManager fm, ArrayList<IndicatorFragment.TabInfo> tabs) {
        super(fm);
        mContext = context;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            return (Fragment) tabs.get(position).clss.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Also runs for a page the fragment manager restored, so each tab always knows its fragment
     * and its key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        IndicatorFragment.TabInfo tab = tabs.get(position);
        tab.fragment = f;
        try {
            Method setKey = f.getClass().getMethod("setKey", String.class);
            setKey.invoke(f, tab.key);
        } catch (NoSuchMethodException e) {
            // a page without a key
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).name;
    }
}
