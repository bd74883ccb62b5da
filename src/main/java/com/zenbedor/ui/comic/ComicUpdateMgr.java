package com.zenbedor.ui.comic;

/**
 * 收藏漫画的更新提醒
 */
public class ComicUpdateMgr {
	private static ComicUpdateMgr _inst = new ComicUpdateMgr();

	public static ComicUpdateMgr getInst() {
		return _inst;
	}

	public void updateRecentPart() {
	}

	public void setNewComicOpen() {
	}
}
