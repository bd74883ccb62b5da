package com.zenbedor.core.observers;

/** MessageID.OBSERVER_LIST */
public interface IListObserver {
	void IListObserver_musiclistChange();
}
