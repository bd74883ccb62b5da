/*
 * Login screen whose one action opens the phone login screen for a result; when that screen
 * returns, the user module decides whether this screen closes or a failure is reported.
 */
package com.zenbedor.funvking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.core.modulemgr.ModMgr;

/**
 * 登录页：用手机号登录（PhLoginActivity），回来时已登录就关闭，没登录就通知登录失败
 */
public class LoginActivity extends BaseFragmentActivity {
    /**
     * Request code that onActivityResult matches; any other code is ignored there.
     */
    static final int REQUEST_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        ((TextView) findViewById(R.id.tv_Title)).setText("登录");
        findViewById(R.id.returnbtn).setOnClickListener(onclick);
        findViewById(R.id.phonelogin).setOnClickListener(onclick);
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                finish();
            } else if (v.getId() == R.id.phonelogin) {
                startActivityForResult(new Intent(LoginActivity.this, PhLoginActivity.class), REQUEST_PHONE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHONE) {
            return;
        }
        // resultCode is not read: only the logged-in state decides, so a cancelled phone login
        // with no login also ends in onFailed.
        if (ModMgr.getUserMgr().isLogin()) {
            finish();
        } else {
            ModMgr.getUserMgr().onFailed();
        }
    }
}
