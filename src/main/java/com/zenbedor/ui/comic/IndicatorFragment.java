package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of tabs: a title row over a pager, one fragment per tab. Subclasses list their tabs in
 * supplyTabs and may bring their own layout through creatview; it must hold R.id.pager and
 * R.id.pagerindicator.
 */
public abstract class IndicatorFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static class TabInfo {
        private int id;
        public String name;
        public String key;
        public Class<?> clss;
        /** The tab's page once the pager made it, else null. */
        public Fragment fragment;

        public TabInfo(int id, String name, String key, Class<?> clss) {
            this.id = id;
            this.name = name;
            this.key = key;
            this.clss = clss;
        }
    }

    protected View m_rootView;
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected int mCurrentTab = 0;
    protected int mLastTab = -1;
    protected TitleIndicator mIndicator;
    protected ViewPagerCompat mPager;
    protected MyAdapter myAdapter = null;

    /**
     * Adds the tabs and returns the index of the one shown first.
     */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    public View creatview(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.indicator_fragment, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_rootView = creatview(inflater, container);
        mTabs.clear();
        mCurrentTab = supplyTabs(mTabs);
        myAdapter = new MyAdapter(getActivity(), getChildFragmentManager(), mTabs);
        mPager = (ViewPagerCompat) m_rootView.findViewById(R.id.pager);
        mPager.setAdapter(myAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setOffscreenPageLimit(mTabs.size());

        mIndicator = (TitleIndicator) m_rootView.findViewById(R.id.pagerindicator);
        mIndicator.init(mCurrentTab, mTabs, mPager);
        mPager.setCurrentItem(mCurrentTab);
        mLastTab = mCurrentTab;

        // The pager makes its pages at its first layout, and fires no page selection for a first
        // page of 0, so the first page gets loadData() here once it exists.
        m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mCurrentTab < 0 || mCurrentTab >= mTabs.size())
                    return;
                Fragment f = mTabs.get(mCurrentTab).fragment;
                if (f == null || f.getView() == null)
                    return;
                m_rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (f instanceof BaseFragment)
                    ((BaseFragment) f).loadData();
            }
        });
        return m_rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onSwitched(position);
        mCurrentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mLastTab = mCurrentTab;
        }
    }

    private BaseFragment currentPage() {
        if (mCurrentTab < 0 || mCurrentTab >= mTabs.size())
            return null;
        Fragment f = mTabs.get(mCurrentTab).fragment;
        return f instanceof BaseFragment ? (BaseFragment) f : null;
    }

    @Override
    public void Resume() {
        BaseFragment f = currentPage();
        if (f != null)
            f.Resume();
    }

    @Override
    public void Pause() {
        BaseFragment f = currentPage();
        if (f != null)
            f.Pause();
    }
}
