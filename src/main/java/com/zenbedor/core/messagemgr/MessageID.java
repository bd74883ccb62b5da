package com.zenbedor.core.messagemgr;

/**
 * One id per observer interface: observers attach to an id and are notified through it.
 */
public enum MessageID {
	OBSERVER_APP,		// IAppObserver
	OBSERVER_USERMGR,	// IUserMgrObserver
	OBSERVER_NEWTAG,	// INewTagObserver
	OBSERVER_MUSIC,		// IMusicObserver
	OBSERVER_LIST,		// IListObserver
	OBSERVER_REPORT		// IReportObserver
}
