/*
 * Holds one int error code given at construction, in a public field.
 */
package com.zenbedor.ui.video.event;

public class VideoDownloadFailedEvent {
    public int ErrCode;
    public VideoDownloadFailedEvent(int errCode) {
        ErrCode = errCode;
    }
}
