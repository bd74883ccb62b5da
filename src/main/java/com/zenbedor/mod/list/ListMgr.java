/*
 * Builds and loads one ComicList for each ListType at init, then the single anim and novel lists;
 * getList returns null for any type until init has run.
 */
package com.zenbedor.mod.list;

import com.zenbedor.core.modulemgr.IModuleBase;

import java.util.HashMap;

/**
 * 列表管理：每种漫画列表一份
 */
public class ListMgr implements IModuleBase {
	HashMap<ListType, ComicList> lists = new HashMap<ListType, ComicList>();

	@Override
	public void init() {
		for (ListType t : ListType.values()) {
			ComicList list = new ComicList(t);
			list.load();
			lists.put(t, list);
		}
		animList.load();
		novelList.load();
	}

	@Override
	public void release() {
	}

	public ComicList getList(ListType type) {
		return lists.get(type);
	}

	NovelList novelList = new NovelList();
	AnimList animList = new AnimList();

	public NovelList getNovelList() {
		return novelList;
	}

	public AnimList getAnimList() {
		return animList;
	}
}
