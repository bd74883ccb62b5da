package com.zenbedor.mod.list;

import com.zenbedor.base.bean.ComicInfoBase;

import java.util.ArrayList;

/**
 * 一种漫画列表
 */
public class ComicList {
	ListType type;
	ArrayList<ComicInfoBase> items = new ArrayList<ComicInfoBase>();

	public ComicList(ListType t) {
		type = t;
	}

	public ListType getType() {
		return type;
	}

	public int size() {
		return items.size();
	}

	public ComicInfoBase get(int index) {
		return items.get(index);
	}
}
