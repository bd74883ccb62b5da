/*
 * Stores the long passed as total into the public FileSize field.
 */
package com.zenbedor.ui.video.event;

public class VideoOldCacheDownloadEvent {

    public long FileSize;

    public VideoOldCacheDownloadEvent(long total) {
        this.FileSize = total;
    }

}
