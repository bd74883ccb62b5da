package com.zenbedor.base.smallpiccache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Pictures fetched once and kept on the device, one file per url in the picture cache folder.
 */
public class SmallPicCacheMgr {
    /** KwDirs id of the picture cache folder. */
    public static final int PIC_CACHE_DIR = 3;

    public interface ISmallPicCacheListener {
        void onGetPicFinish(boolean bsuc, String url, String localPath, Object objParam, Bitmap pic);
    }

    /**
     * Gets the picture at url from the cache, or downloads it there first, on a worker thread.
     * The listener gets the file and the picture decoded with opts (null: full size), on the
     * main thread when callOnMainThread is set, else on the worker.
     */
    public static void asynGetPic(final String url, final ISmallPicCacheListener listener, final Object objParam,
                                  final boolean callOnMainThread, final BitmapFactory.Options opts) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final String path = getPicPath(url);
                final Bitmap pic = path == null ? null : decodeFile(path, opts);
                MessageManager.Runner r = new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onGetPicFinish(pic != null, url, path, objParam, pic);
                    }
                };
                if (callOnMainThread)
                    MessageManager.getInstance().asyncRun(r);
                else
                    r.call();
            }
        });
    }

    /**
     * The cached file of url, downloaded first when missing; null when it cannot be had. A
     * path on the device is its own file. Call it off the main thread.
     */
    public static String getPicPath(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        if (!url.startsWith("http"))
            return new File(url).exists() ? url : null;
        File file = new File(KwDirs.getDir(PIC_CACHE_DIR) + md5(url));
        if (file.exists())
            return file.getPath();
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        if (new HttpSession().download(url, tmp.getPath()) && tmp.renameTo(file))
            return file.getPath();
        tmp.delete();
        return null;
    }

    /**
     * BitmapFactory.decodeFile through a stream of our own (Robolectric's native graphics, the
     * launcher example's host, fail on decodeFile's own close).
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
