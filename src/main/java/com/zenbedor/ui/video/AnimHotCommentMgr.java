/*
 * Singleton that reads and writes the hot-comment caption switch in the "appconfig" settings; the
 * switch is on until it is first changed.
 */
package com.zenbedor.ui.video;

import com.zenbedor.base.config.ConfMgr;

/**
 * 视频评论字幕开关 (kept in the settings)
 */
public class AnimHotCommentMgr {
	private static final AnimHotCommentMgr inst = new AnimHotCommentMgr();

	public static AnimHotCommentMgr getInstance() {
		return inst;
	}

	public boolean isShowHotComment() {
		return ConfMgr.getBoolValue("appconfig", "animhotcomment", true);
	}

	public void showHotComment(boolean show) {
		ConfMgr.setBoolValue("appconfig", "animhotcomment", show, false);
	}
}
