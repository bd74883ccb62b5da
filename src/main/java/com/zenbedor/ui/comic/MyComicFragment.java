/*
 * A DownFragment page titled 我的漫画 that lists ListType.LIST_RESTORE; the base class does the rest.
 */
package com.zenbedor.ui.comic;

import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.setting.DownFragment;

/**
 * 我的漫画：收藏的漫画
 */
public class MyComicFragment extends DownFragment {

	@Override
	protected ListType getListType() {
		return ListType.LIST_RESTORE;
	}

	@Override
	protected String getTitle() {
		return "我的漫画";
	}
}
