/*
 * Holds the downloaded file string passed in, as a public field.
 */
package com.zenbedor.ui.video.event;

public class VideoDownloadSuccessEvent {

    public String DownloadFile;

    public VideoDownloadSuccessEvent(String downloadFile) {
        DownloadFile = downloadFile;
    }
}
