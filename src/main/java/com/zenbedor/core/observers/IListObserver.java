/*
 * Callbacks for list changes, one of them carrying the ComicList concerned.
 */
package com.zenbedor.core.observers;

import com.zenbedor.mod.list.ComicList;

/** MessageID.OBSERVER_LIST */
public interface IListObserver {
	void IListObserver_musiclistChange();

	void IListObserver_updateComic(ComicList list);
}
