package com.zenbedor.ui.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that reports a tap on its empty space (between or after its items) to a listener, so
 * the row holding the grid can treat it as a tap on the row.
 */
public class MyGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * action is the MotionEvent action that ends the tap; v is the grid.
         */
        boolean onTouchInvalidPosition(int action, View v);
    }

    private OnTouchInvalidPositionListener mListener;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener != null && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            super.onTouchEvent(ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP)
                return mListener.onTouchInvalidPosition(MotionEvent.ACTION_UP, this);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
