/*
 * Creates a PhotoViewAttacher when the view is constructed; the attacher takes over the scale type
 * and touch handling. The view asks the attacher to refit the picture whenever the drawable or the
 * view size changes.
 */
package com.zenbedor.base.uilib.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed by pinch or double tap (see PhotoViewAttacher).
 */
public class PhotoView extends ImageView {
    protected PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so every PhotoView has an attacher.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
        mAttacher.update();
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's own constructor can call setImageDrawable when a src attribute is given,
        // before mAttacher is assigned, hence the null check.
        if (mAttacher != null)
            mAttacher.update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits once real sizes are known; during construction the width and height are still 0.
        mAttacher.update();
    }
}
