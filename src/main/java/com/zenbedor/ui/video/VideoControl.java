/*
 * Singleton that keeps the "play video in background" switch in the "appconfig" settings; the
 * switch is off until it is set.
 */
package com.zenbedor.ui.video;

import com.zenbedor.base.config.ConfMgr;

/**
 * 视频后台播放开关 (kept in the settings)
 */
public class VideoControl {
	private static final VideoControl inst = new VideoControl();

	public static VideoControl getInstance() {
		return inst;
	}

	public boolean isPlayBackgroud() {
		return ConfMgr.getBoolValue("appconfig", "videoplaybackground", false);
	}

	public void setPlayBackgroud(boolean play) {
		ConfMgr.setBoolValue("appconfig", "videoplaybackground", play, false);
	}
}
