/*
 * Wraps a single Uri in a public field set by its constructor.
 */
package com.zenbedor.ui.video.event;

import android.net.Uri;

public class DownloadCacheEvent {
    public Uri Uri;

    public DownloadCacheEvent(android.net.Uri uri) {
        Uri = uri;
    }
}
