package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.ComicList;

/** Empty IListObserver: subclasses override what they need. */
public class ListObserver implements IListObserver {
	@Override
	public void IListObserver_musiclistChange() {
	}

	@Override
	public void IListObserver_updateComic(ComicList list) {
	}
}
