/*
 * Holds the Uri passed to its constructor in a public mutable field.
 */
package com.zenbedor.ui.video.event;

import android.net.Uri;

public class OnlineCacheEvent {
    public Uri Uri;

    public OnlineCacheEvent(android.net.Uri uri) {
        Uri = uri;
    }
}
