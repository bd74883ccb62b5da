package com.zenbedor.mod.user;

import android.app.Activity;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.IModuleBase;

/**
 * The user session as the app reaches it through ModMgr.getUserMgr(): login state, the
 * logged-in user, admin level, VIP and remove-ad status, and purchases.
 */
public interface IUserMgr extends IModuleBase {
	boolean Login(Activity activity);

	void logout();

	boolean isLogin();

	int getLoginType();

	int getUserID();

	String getUserPicUrl();

	String getUserName();

	UserItem getUserItem();

	void setUserName(String name);

	void setUserPicUrl(String upic);

	void setPhone(String phone);

	void checkAdmin();

	int getAdminType();

	void onSuccess(int loginType, int id, String name, String upic);

	void onFailed();

	void buyvip(VipGood good);

	void checkTrade();

	void setFreeVip();

	String getDevice();

	void checkVip();

	void ShowRemoveadDialog(Activity context);

	boolean isforbiduser();

	void changeScore(int num);

	boolean isRemoveAd();

	int vipStatus();

	String getVipDeadLine();
}
