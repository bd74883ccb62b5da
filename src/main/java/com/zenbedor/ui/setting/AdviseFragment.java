/*
 * Sends feedback. send checks the content and disables the send button. On a network thread it
 * turns the content and contact into JSON, passes that through EasyAES.encryptString, URL-encodes
 * the result and requests the server. The reply is handled through MessageManager.syncRun, which
 * re-enables the button and either thanks the user and closes the page or shows a failure toast.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 意见反馈：内容和联系方式发给服务器
 */
public class AdviseFragment extends BaseSwipeFragment {
	/**
	 * Kept so that send can read the two fields and the button after onCreateView returns.
	 */
	View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.advise_fragment, container, false);
		((TextView) rootview.findViewById(R.id.headtitle)).setText("意见反馈");
		rootview.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		rootview.findViewById(R.id.sendbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send();
			}
		});
		return rootview;
	}

	void send() {
		String content = ((EditText) rootview.findViewById(R.id.contentedit)).getText().toString();
		// Only blank or whitespace-only content is rejected; the content is sent untrimmed, and
		// the contact may be empty.
		if (TextUtils.isEmpty(content.trim())) {
			BaseToast.show("请输入您的意见");
			return;
		}
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("contact", ((EditText) rootview.findViewById(R.id.contactedit)).getText().toString());
		// Disabled while the request runs so a second tap cannot send again; it is enabled again
		// whatever the reply.
		rootview.findViewById(R.id.sendbtn).setEnabled(false);
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
			@Override
			public void call() {
				String data = "";
				try {
					// If encoding throws, data stays empty and the request is still made.
					data = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(map)), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String ret = HttpSession.getString("http://server.example/app/server.php?act=advise&data="
						+ data + "&" + UrlManagerUtils.getUrlSuffix());
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						rootview.findViewById(R.id.sendbtn).setEnabled(true);
						// Only the exact reply ok counts as success; any other text, or null,
						// shows the failure toast.
						if ("ok".equals(ret)) {
							BaseToast.show("感谢您的反馈");
							close();
						} else {
							BaseToast.show("发送失败,请稍后再试");
						}
					}
				});
			}
		});
	}
}
