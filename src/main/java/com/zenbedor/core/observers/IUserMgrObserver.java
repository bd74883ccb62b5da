/*
 * User account callbacks: auto and manual login success, login failure, logout, info refresh, VIP
 * status and ad removal.
 */
package com.zenbedor.core.observers;

/** MessageID.OBSERVER_USERMGR */
public interface IUserMgrObserver {
	void IUserMgrObserver_AutoLoginSuccess();

	void IUserMgrObserver_LoginSuccess();

	void IUserMgrObserver_LoginFailed();

	void IUserMgrObserver_LoginOut();

	void IUserMgrObserver_RefreshInfo();

	void IUserMgrObserver_OpenVip(int status);

	void IUserMgrObserver_RemoveAd(boolean bRemove);
}
