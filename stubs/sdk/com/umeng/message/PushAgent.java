// Stand-in for Umeng push (com.umeng.message): its service can't be reached here, so no push is registered or received.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void setAppkeyAndSecret(String appKey, String secret) {
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}
