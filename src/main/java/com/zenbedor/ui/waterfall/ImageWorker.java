package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.util.WeakHashMap;

/**
 * Loads pictures into image views: from memory, else from the disk cache, else downloaded into
 * it, decoded no larger than needed for width x height (0 x 0: the screen), and set on the main
 * thread. A view asked for another picture meanwhile keeps the newer one.
 */
public class ImageWorker {
    private static final LruCache<String, Bitmap> memCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** What each view waits for; touched on the main thread only. */
    private static final WeakHashMap<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    private final int mWidth;
    private final int mHeight;
    private int mLoadingImage = 0;

    public ImageWorker(Context context, int width, int height) {
        mWidth = width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
        mHeight = height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    /**
     * key names the picture in the caches (the url when empty); url is a web address or a
     * path on the device.
     */
    public void loadImage(String key, final String url, final ImageView view) {
        if (view == null)
            return;
        final String memKey = (TextUtils.isEmpty(key) ? url : key) + "@" + mWidth + "x" + mHeight;
        wanted.put(view, memKey);
        Bitmap cached = memCache.get(memKey);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (mLoadingImage != 0)
            view.setImageResource(mLoadingImage);
        if (TextUtils.isEmpty(url))
            return;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                String path = SmallPicCacheMgr.getPicPath(url);
                final Bitmap bm = path == null ? null : decode(path);
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (bm == null)
                            return;
                        memCache.put(memKey, bm);
                        if (memKey.equals(wanted.get(view))) {
                            wanted.remove(view);
                            view.setImageBitmap(bm);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        SmallPicCacheMgr.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= mWidth && opts.outHeight / (sample * 2) >= mHeight)
            sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return SmallPicCacheMgr.decodeFile(path, opts);
    }
}
