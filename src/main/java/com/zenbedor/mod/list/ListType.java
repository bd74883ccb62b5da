/*
 * The ordinal is stored as listid, so reordering these values remaps saved rows.
 */
package com.zenbedor.mod.list;

/**
 * 漫画列表的种类：收藏、下载、看过
 */
public enum ListType {
	LIST_RESTORE, LIST_DOWNLOAD, LIST_HISTORY
}
