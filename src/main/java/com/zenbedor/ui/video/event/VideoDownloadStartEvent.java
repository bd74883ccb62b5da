/*
 * Declares no fields or constructor, so only its type carries information.
 */
package com.zenbedor.ui.video.event;

public class VideoDownloadStartEvent {
}
