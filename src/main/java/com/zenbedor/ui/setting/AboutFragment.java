/*
 * Fills the about page: the header title, a back button that closes the page, and the version text
 * built from AppInfo.VERSION_CODE. It also shows the public account name, read from the appconfig
 * setting server_weixin, with a built-in name used when the setting is absent.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

/**
 * 关于
 */
public class AboutFragment extends BaseSwipeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about_fragment, container, false);
		((TextView) v.findViewById(R.id.headtitle)).setText("关于");
		v.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		((TextView) v.findViewById(R.id.version)).setText("腐次元 版本" + AppInfo.VERSION_CODE);
		((TextView) v.findViewById(R.id.weixinname)).setText("微信公众号："
				+ ConfMgr.getStringValue("appconfig", "server_weixin", "腐次元APP"));
		return v;
	}
}
