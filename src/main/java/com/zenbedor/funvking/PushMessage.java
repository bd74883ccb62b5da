/*
 * Sets up Umeng push messaging: the application startup hook gives the push agent its app key and
 * secret, and each activity creation enables push and reports an app start, with any exception
 * there dropped.
 */
package com.zenbedor.funvking;

import android.content.Context;

import com.umeng.message.PushAgent;

public class PushMessage {
	public static void onApplicationCreate(Context context) {
		String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
		String UMENG_SECRET = "YOUR_UMENG_SECRET";
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.setAppkeyAndSecret(UMENG_APPKEY, UMENG_SECRET);
	}

	public static void onAnyActivityCreate(Context context) {
		try {
			PushAgent mPushAgent = PushAgent.getInstance(context);
			mPushAgent.enable();
			// The agent is enabled before onAppStart reports this start.
			mPushAgent.onAppStart();
		} catch (Exception e) {
			// push setup failures are ignored
		}
	}
}
