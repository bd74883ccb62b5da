/*
 * setTextViews builds one styled TextView per string. onMeasure and onLayout then place those
 * views left to right and start a new row whenever the next view would pass the width. Both
 * methods apply the same wrap rule, so the height found while measuring matches where the children
 * are laid out. mSpace is the gap between items and between rows, and half of it pads each item
 * top and bottom.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.funvking.R;

import java.util.List;

/**
 * Words laid out in rows that wrap, each one a tap target reporting its position.
 */
public class MultipleTextView extends ViewGroup {

    public interface OnMultipleTVItemClickListener {
        void onMultipleTVItemClick(View v, int position);
    }

    private OnMultipleTVItemClickListener mListener;
    /**
     * Converted once, when the view is constructed, with the system display density.
     */
    private final int mSpace = ScreenUtility.dip2px(8);

    public MultipleTextView(Context context) {
        super(context);
    }

    public MultipleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener l) {
        mListener = l;
    }

    /**
     * Replaces every current item, so positions start again at 0 for the new list.
     */
    public void setTextViews(List<String> texts) {
        removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(texts.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setBackgroundResource(R.drawable.multitext_item_bg);
            tv.setPadding(mSpace, mSpace / 2, mSpace, mSpace / 2);
            // Each listener keeps its own copy of the index. mListener is read at click time, so a
            // listener set after this call still receives the clicks.
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onMultipleTVItemClick(v, position);
                }
            });
            addView(tv);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are limited to the full row width, so a word wider than the row is cut to
            // that width and gets a row to itself.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 test keeps the first item of a row from wrapping, so a row is never left
            // empty. Example with an 8px gap, a width of 300 and three 120px items: the first sits
            // at 0 and the second at 128. The third would end at 376, past 300, so it moves to the
            // next row.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + mSpace;
                rowHeight = 0;
            }
            // x advances past the item and one gap, so the gap after the last item never counts
            // toward the wrap test of the next row's first item.
            x += child.getMeasuredWidth() + mSpace;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the bottom of the last row, with no gap after it; an empty list gives 0.
        // resolveSize then applies the parent's exact or at-most limit.
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width given at layout time, which normally equals the width set in onMeasure,
        // so rows break at the same items.
        int width = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight + mSpace;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpace;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
