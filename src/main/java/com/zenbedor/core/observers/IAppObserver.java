/*
 * Callbacks for app-wide events: low memory and a database update.
 */
package com.zenbedor.core.observers;

/** MessageID.OBSERVER_APP */
public interface IAppObserver {
	void IAppObserver_OnLowMemory();

	void IAppObserver_OnUpdateDatabase();
}
