/*
 * A menu dialog whose panels depend on whose profile it is. setUser, called before the dialog is
 * shown, shows the face and vip panels only on the user's own profile, and the forbid panel only
 * on another user's profile when the viewer's admin type is above 0. A tap dismisses the dialog
 * first, then opens the face or vip screen or asks AdminMgr to forbid the user; cancel only
 * dismisses.
 */
package com.zenbedor.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.UserFaceActivity;

/**
 * 用户主页的更多菜单：自己的主页可改头像、开会员；管理员看别人的主页可禁言
 */
public class UserMoreDialog extends Dialog implements View.OnClickListener {
	UserItem user;

	public UserMoreDialog(Context context) {
		super(context);
		setContentView(R.layout.user_more_dialog);
		findViewById(R.id.facepanel).setOnClickListener(this);
		findViewById(R.id.vippanel).setOnClickListener(this);
		findViewById(R.id.forbidpanel).setOnClickListener(this);
		findViewById(R.id.cancelpanel).setOnClickListener(this);
	}

	public void setUser(UserItem u) {
		user = u;
		// Compares the profile's id with the logged-in user's id from the user module.
		boolean bself = u.id == ModMgr.getUserMgr().getUserID();
		findViewById(R.id.facepanel).setVisibility(bself ? View.VISIBLE : View.GONE);
		findViewById(R.id.vippanel).setVisibility(bself ? View.VISIBLE : View.GONE);
		findViewById(R.id.forbidpanel).setVisibility(!bself && ModMgr.getUserMgr().getAdminType() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.facepanel) {
			getContext().startActivity(new Intent(getContext(), UserFaceActivity.class));
		} else if (v.getId() == R.id.vippanel) {
			getContext().startActivity(new Intent(getContext(), VipInfoActivity.class));
		} else if (v.getId() == R.id.forbidpanel) {
			// user is whatever setUser last stored.
			AdminMgr.getInstance().forbiduser(user, getContext());
		}
	}
}
