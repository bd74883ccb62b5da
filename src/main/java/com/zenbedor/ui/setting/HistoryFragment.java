/*
 * Reuses DownFragment's page, swapping in the history list type and its own title.
 */
package com.zenbedor.ui.setting;

import com.zenbedor.mod.list.ListType;

/**
 * 看过的漫画
 */
public class HistoryFragment extends DownFragment {

	@Override
	protected ListType getListType() {
		return ListType.LIST_HISTORY;
	}

	@Override
	protected String getTitle() {
		return "浏览历史";
	}
}
