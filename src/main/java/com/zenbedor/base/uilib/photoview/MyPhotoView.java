package com.zenbedor.base.uilib.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.ui.waterfall.ImageWorker;

/**
 * A zoomable picture loaded from a url, with a progress bar shown until the picture arrives.
 */
public class MyPhotoView extends PhotoView {
    private ProgressBar mProgressBar;
    private ImageWorker mImageWorker;

    public MyPhotoView(Context context) {
        super(context);
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetProgressBar(ProgressBar bar) {
        mProgressBar = bar;
    }

    /**
     * Space kept above the picture for the title bar.
     */
    public void SetHPadding(int padding) {
        mAttacher.setTopPadding(padding);
    }

    /**
     * Loads the picture at url at full size; key names it in the cache (the url when null). The
     * picture also goes to Fresco's disk cache, where the savers (PicLikeMgr.savePic) copy it from.
     */
    public void setImageUri(String url, String key) {
        if (mImageWorker == null)
            mImageWorker = new ImageWorker(getContext(), 0, 0);
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        mImageWorker.loadImage(TextUtils.isEmpty(key) ? url : key, url, this);
        if (!TextUtils.isEmpty(url) && url.startsWith("http"))
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);
    }
}
