package com.zenbedor.ui.emojinet;

import android.text.TextUtils;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

/**
 * One asynchronous GET. The body is fetched on a worker thread and handed to the delegate on the
 * main thread, null on failure. With cache reads allowed a cached answer (less than a day old) is
 * used without asking the server; with cache writes allowed each answer is kept for the next time.
 * Both are allowed unless turned off.
 */
public class GaoINet {
    public interface Delegate {
        void onGaoNetResponseComplete(String strResponse);
    }

    static final String CACHE_CATEGORY = "GAOINET";
    static final int CACHE_SECONDS = 24 * 3600;

    private boolean bCacheRead = true;
    private boolean bCacheWrite = true;

    public void setCacheReadAllowed(boolean b) {
        bCacheRead = b;
    }

    public void setCacheWriteAllowed(boolean b) {
        bCacheWrite = b;
    }

    public void requestAsync(final String url, final Delegate delegate) {
        final boolean read = bCacheRead;
        final boolean write = bCacheWrite;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
            @Override
            public void call() {
                String body = read ? CacheMgr.getInstance().read(CACHE_CATEGORY, url) : null;
                if (TextUtils.isEmpty(body)) {
                    body = HttpSession.getString(url);
                    if (!TextUtils.isEmpty(body) && write) {
                        CacheMgr.getInstance().cache(CACHE_CATEGORY, CACHE_SECONDS, 1, url, body);
                    }
                }
                final String ret = TextUtils.isEmpty(body) ? null : body;
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (delegate != null) {
                            delegate.onGaoNetResponseComplete(ret);
                        }
                    }
                });
            }
        });
    }
}
