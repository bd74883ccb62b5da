/*
 * Lists a user's fans or the users they follow, in a UserWaterfall. The intent carries a bundle
 * extra "user", which holds the UserItem under "user" and the list kind under "type". The title
 * says 我 for the signed-in user and TA for anyone else. The waterfall is built on the root view
 * and destroyed together with the activity.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.BaseFragmentActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.UserWaterfall;

/**
 * 一个用户的粉丝(type 0)或关注的人(type 1)
 */
public class FansActivity extends BaseFragmentActivity {
	UserWaterfall mWaterfall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_waterfall_fragment);
		Bundle bundle = getIntent().getBundleExtra("user");
		UserItem user = (UserItem) bundle.getSerializable("user");
		// type is stored as a Serializable Integer and unboxed here. 1 selects the follow title
		// and any other value the fans title; the same value is passed to UserWaterfall.
		int type = (Integer) bundle.getSerializable("type");
		String who = user.id == ModMgr.getUserMgr().getUserID() ? "我" : "TA";
		((TextView) findViewById(R.id.headtitle)).setText(type == 1 ? who + "的关注" : who + "的粉丝");
		findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWaterfall = new UserWaterfall(type, user, this);
		mWaterfall.createView(findViewById(R.id.root));
	}

	@Override
	protected void onDestroy() {
		mWaterfall.destroy();
		super.onDestroy();
	}
}
