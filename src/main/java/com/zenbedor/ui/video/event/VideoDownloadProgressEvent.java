/*
 * Holds one int progress value, stored unchanged without any range check.
 */
package com.zenbedor.ui.video.event;

public class VideoDownloadProgressEvent {

    public int Progress;
    public VideoDownloadProgressEvent(int progress) {
        Progress = progress;
    }
}
