/*
 * Shows the user's member status and a server list of member goods, each as a button that starts a
 * purchase through the user module. onCreateView inflates the layout and fills the status text at
 * once. requestGoods then fetches the list on a network thread and hands the reply back to the
 * main thread, where addGood appends one button per parsed good to the goods panel. The back
 * button finishes the host activity when it is a VipInfoActivity, and otherwise closes only the
 * fragment.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.user.VipGood;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * 会员：会员状态、服务器给的会员商品（微信支付购买）、去广告
 */
public class VipInfoFragment extends BaseSwipeFragment {
	/**
	 * Root of the inflated layout. setVipStatus and the reply handler find their views through it,
	 * so it must be set before either runs.
	 */
	View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.vipinfo_fragment, container, false);
		((TextView) rootview.findViewById(R.id.headtitle)).setText("会员");
		rootview.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fragment can be the whole content of VipInfoActivity or sit inside another
				// activity, so back either finishes that activity or closes just this fragment.
				if (getActivity() instanceof VipInfoActivity) {
					getActivity().finish();
				} else {
					close();
				}
			}
		});
		rootview.findViewById(R.id.removead).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ModMgr.getUserMgr().ShowRemoveadDialog(getActivity());
			}
		});
		setVipStatus();
		requestGoods();
		return rootview;
	}

	/**
	 * Maps the status code from the user module to a text: 1 is member, with the deadline appended
	 * when one is known; 2 is expired; 5 is trial; any other value, 0 included, is not a member.
	 */
	void setVipStatus() {
		TextView t = (TextView) rootview.findViewById(R.id.vipstatus);
		int status = ModMgr.getUserMgr().vipStatus();
		if (status == 1) {
			String dead = ModMgr.getUserMgr().getVipDeadLine();
			t.setText(TextUtils.isEmpty(dead) ? "您已经是会员" : "您已经是会员,到期时间" + dead);
		} else if (status == 2) {
			t.setText("您的会员已过期");
		} else if (status == 5) {
			t.setText("会员试用中");
		} else {
			t.setText("您还不是会员");
		}
	}

	void requestGoods() {
		// The HTTP call blocks, so it runs on the network pool. Nothing is cached, and each view
		// creation sends a new request.
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
			@Override
			public void call() {
				final String ret = HttpSession.getString("http://api.example/fuciyuanphp/getlist.php?act=vipgoods&"
						+ UrlManagerUtils.getUrlSuffix());
				// Views may only be touched on the main thread, so parsing and button creation are
				// posted there through syncRun.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> retmap = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
						// An empty body, a body that does not parse, a success field other than
						// "ok" or a missing list all end with the same failure toast and no
						// buttons.
						if (retmap == null || !"ok".equals(retmap.get("success")) || retmap.get("list") == null) {
							BaseToast.show("获取会员信息失败,请稍后再试");
							return;
						}
						// This check comes only after the error case, so a failure toast can still
						// appear after the fragment has left. A successful reply to a detached
						// fragment builds nothing.
						if (!isAdded()) {
							return;
						}
						ArrayList<String> goods = JsonUtils.jsonToList(retmap.get("list"));
						LinearLayout panel = (LinearLayout) rootview.findViewById(R.id.goodspanel);
						// If the list does not parse, goods is null and the loop adds nothing.
						// Each element is itself a JSON object that is turned into a VipGood.
						for (int i = 0; goods != null && i < goods.size(); i++) {
							addGood(panel, VipGood.parseGood(JsonUtils.jsonToMap(goods.get(i))));
						}
					}
				});
			}
		});
	}

	void addGood(LinearLayout panel, final VipGood good) {
		Button btn = new Button(panel.getContext());
		// Price is held in hundredths of a yuan and shown in yuan, so 1990 gives "19.9元" and 600
		// gives "6.0元". The bonus score is appended only when it is above zero.
		String text = good.name + "  " + good.price / 100.0 + "元";
		if (good.score > 0) {
			text += "  送" + good.score + "肉肉";
		}
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ModMgr.getUserMgr().buyvip(good);
			}
		});
		panel.addView(btn);
	}
}
