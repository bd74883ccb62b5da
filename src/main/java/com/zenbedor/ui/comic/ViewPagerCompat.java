/*
 * A ViewPager subclass with the code and XML constructors and nothing else; TitleIndicator takes
 * it to switch tabs.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tab pager of the indicator pages.
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
