/*
 * Combines three matrices. mBaseMatrix fits the drawable into the area below mTopPadding,
 * mSuppMatrix holds the user's zoom and drag, and mDrawMatrix is the product of the two, handed to
 * the view. The double-tap, scroll and pinch callbacks change only mSuppMatrix and then call
 * apply(), which moves it so the picture stays centred or against the edges. update() resets both
 * matrices to refit the picture.
 */
package com.zenbedor.base.uilib.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView zoom: the picture is fitted into the view, then pinch or a double tap zooms
 * it and a drag moves the zoomed picture. A single tap is reported to the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Upper limit on mSuppMatrix's scale, measured against the fitted size.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnViewTapListener mTapListener;
    /**
     * Applies to the vertical range only; horizontally the picture uses the full view width.
     */
    private int mTopPadding = 0;

    PhotoViewAttacher(ImageView view) {
        mView = view;
        // MATRIX scale type is required, or setImageMatrix in apply() has no effect.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null)
                    mTapListener.onViewTap(mView, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 threshold absorbs float error after pinching back to about 1x. Above
                // it, a double tap returns to the fitted picture; otherwise it zooms 2x around the
                // tap.
                if (getScale() > 1.01f)
                    mSuppMatrix.reset();
                else
                    mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At the fitted size a drag does not pan the picture.
                if (getScale() <= 1.01f)
                    return false;
                mSuppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the factor so that scale times factor stays between 1 and MAX_SCALE. At
                // scale 2.5, a factor of 1.4 becomes min(1.4, 1.2) = 1.2, which gives 3.0. At
                // scale 1, a factor of 0.8 becomes 1, so the picture never shrinks below its
                // fitted size.
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    void setOnViewTapListener(OnViewTapListener listener) {
        mTapListener = listener;
    }

    /**
     * Space kept free above the fitted picture.
     */
    void setTopPadding(int padding) {
        mTopPadding = padding;
        update();
    }

    /**
     * Fits the picture into the view, centred below the top padding, and drops any zoom.
     */
    void update() {
        // Resetting mSuppMatrix drops any zoom each time the drawable, the size or the padding
        // changes.
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable d = mView.getDrawable();
        int vw = mView.getWidth();
        // If the padding is at least the view height, vh is not positive and mBaseMatrix stays the
        // identity.
        int vh = mView.getHeight() - mTopPadding;
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio. Example: a 1000x500 drawable in a 400x600 view with
            // 100 padding scales by 0.4 to 400x200, and its top lands at 100 + (500 - 200) / 2 =
            // 250.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, mTopPadding, vw, mTopPadding + vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Reads only the x scale of mSuppMatrix, since every scale applied here is uniform and
     * translations leave it unchanged. The value is the zoom relative to the fitted picture.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture centred while it is smaller than the view and its edges on the view's
     * edges while it is larger, then shows it.
     */
    private void apply() {
        Drawable d = mView.getDrawable();
        if (d != null) {
            // Maps the drawable's bounds through the current matrices to find where the picture
            // would land, then moves mSuppMatrix by the needed correction.
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mDrawMatrix.mapRect(r);
            int vw = mView.getWidth();
            int vh = mView.getHeight() - mTopPadding;
            mSuppMatrix.postTranslate(correction(r.left, r.right, 0, vw),
                    correction(r.top, r.bottom, mTopPadding, mTopPadding + vh));
        }
        // Recomputed because the translation just added changed mSuppMatrix after the first
        // product was built.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mView.setImageMatrix(mDrawMatrix);
    }

    /**
     * When the content fits the range, returns the shift that centres it: 50..250 in 0..400 shifts
     * by 50, to 100..300. When it is larger, pulls a gap at either end back to the edge: 20..820
     * in 0..400 shifts by -20.
     */
    private static float correction(float start, float end, float min, float max) {
        if (end - start <= max - min)
            return (min + max - start - end) / 2;
        if (start > min)
            return min - start;
        if (end < max)
            return max - end;
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed and passes on.
        if (mView.getDrawable() == null)
            return false;
        // Both detectors see every event, the scale detector first.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // A zoomed picture keeps the drag, so a surrounding pager does not turn the page.
        if (v.getParent() != null)
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        // With a drawable set, every touch is consumed, whatever the detectors did with it.
        return true;
    }
}
