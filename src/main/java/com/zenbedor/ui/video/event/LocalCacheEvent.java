/*
 * Pairs a Uri with a finished flag; the boolean argument is boxed into Boolean.
 */
package com.zenbedor.ui.video.event;

import android.net.Uri;

public class LocalCacheEvent {
    public Uri Uri;
    public Boolean IsFinished;
    public LocalCacheEvent(android.net.Uri uri,boolean isFinished) {
        Uri = uri;
        IsFinished = isFinished;

    }
}
