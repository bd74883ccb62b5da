/*
 * Shows one bitmap that BookPageFactory draws into through getCurPageCanvas. setFactory must run
 * first; until then onDraw paints nothing. calcCornerXY and DragToRight report which half of the
 * view a touch started in, and doTouchEvent only asks for a redraw when the finger lifts.
 */
package com.zenbedor.ui.novel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The reader's page: BookPageFactory draws the current page into this view's bitmap. A touch on
 * the left half turns back, on the right half forward (no curl animation).
 */
public class PageWidget extends View {
    private Bitmap mCurPageBitmap;
    private Canvas mCurPageCanvas;
    private float mCornerX;

    public PageWidget(Context context) {
        super(context);
    }

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFactory(BookPageFactory factory) {
        // Sized from the factory's page, not from this view, so the bitmap matches the size the
        // layout used.
        mCurPageBitmap = Bitmap.createBitmap(factory.getWidth(), factory.getHeight(), Bitmap.Config.ARGB_8888);
        mCurPageCanvas = new Canvas(mCurPageBitmap);
    }

    public Canvas getCurPageCanvas() {
        return mCurPageCanvas;
    }

    public void abortAnimation() {
    }

    public void calcCornerXY(float x, float y) {
        // A touch on or left of the middle sets 0: with width 1080, x = 540 gives 0 and
        // DragToRight returns true.
        mCornerX = x <= getWidth() / 2 ? 0 : getWidth();
    }

    public boolean DragToRight() {
        return mCornerX <= 0;
    }

    public boolean doTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP)
            postInvalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurPageBitmap != null)
            canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
    }
}
