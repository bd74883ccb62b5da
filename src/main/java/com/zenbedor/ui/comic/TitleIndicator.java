/*
 * Builds one equal-width TextView per tab in init, each tagged with its index so a tap can move
 * the pager there. The pager's owner must pass scroll offsets to onScrolled and page changes to
 * onSwitched: onSwitched recolours the titles and records mCurrent, and both redraw the view.
 * dispatchDraw paints the underline after the children, placing it from the pager's scroll offset
 * when the pager has a width, otherwise from mCurrent.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.funvking.R;

import java.util.List;

/**
 * The row of tab titles over a pager. The current title is highlighted and underlined; the
 * underline follows the pager while it scrolls; a tap on a title shows that tab.
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {
    private ViewPagerCompat mPager;
    private int mScrollX = 0;
    private int mCurrent = 0;
    private final Paint mLinePaint = new Paint();

    public TitleIndicator(Context context) {
        this(context, null);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mLinePaint.setColor(getResources().getColor(R.color.indicator_selected));
    }

    public void init(int startTab, List<IndicatorFragment.TabInfo> tabs, ViewPagerCompat pager) {
        mPager = pager;
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(tabs.get(i).name);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTag(i);
            tv.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Only highlights startTab; moving the pager to that page is left to the caller.
        onSwitched(startTab);
    }

    public void onScrolled(int scrollX) {
        mScrollX = scrollX;
        invalidate();
    }

    public void onSwitched(int position) {
        mCurrent = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setSelected(i == position);
            tv.setTextColor(getResources().getColor(
                    i == position ? R.color.indicator_selected : R.color.indicator_normal));
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (mPager != null)
            mPager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0)
            return;
        // Maps the pager's pixel scroll onto the indicator. With 3 tabs across 720 px, tabWidth is
        // 240; a 1080 px pager with no margin scrolled to 540, halfway to page 1, gives left = 240
        // * 540 / 1080 = 120.
        float tabWidth = (float) getWidth() / count;
        float left = tabWidth * mCurrent;
        if (mPager != null && mPager.getWidth() > 0)
            left = tabWidth * mScrollX / (mPager.getWidth() + mPager.getPageMargin());
        float lineHeight = 3 * getResources().getDisplayMetrics().density;
        // The underline spans the middle half of the tab and is 3 dp tall at the bottom edge.
        canvas.drawRect(left + tabWidth / 4, getHeight() - lineHeight, left + tabWidth * 3 / 4, getHeight(), mLinePaint);
    }
}
