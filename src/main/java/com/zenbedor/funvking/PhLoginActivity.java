/*
 * Runs a screen for phone-number login and for binding a phone number to the current account. The
 * intent extra "para" set to "bind" or "rebind" switches it into bind mode through bBind. Each
 * network step (requestcode, identifycode, bindphone, loginfromphone) builds a GET URL and fetches
 * it on a KwThreadPool worker. It then handles the reply in a MessageManager.syncRun runner that
 * updates views and fields. The usual order is: send a code for the typed number, which stores
 * phonenum once the server accepts it; verify the entered code; then either bind or log in. In
 * login mode the server can answer "loginsuc" to the send request, which goes straight to login
 * without a code.
 */
package com.zenbedor.funvking;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PhLoginActivity extends Activity {
    private static final String TAG = "PhLoginActivity";
    /**
     * Disabled before each code request and re-enabled on every failure reply; after an "OK" or
     * "loginsuc" reply it stays disabled for the rest of the screen's life.
     */
    Button getcodebtn;
    /**
     * Guard against overlapping verification: set in identifycode and cleared when verification
     * fails or when the following bind or login request answers.
     */
    boolean brequesting;
    /**
     * Set only after the server accepts the number ("OK" or "loginsuc"), so the confirm button
     * refuses a code until a send has succeeded.
     */
    String phonenum;

    /**
     * True for both "bind" and "rebind"; it drops "log=1" from the send request, changes which
     * replies are checked, and makes a verified code lead to bindphone instead of loginfromphone.
     */
    boolean bBind = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonelogin_activity);

        // The extra may be absent, so each check tests for empty or null before calling equals.
        String para = this.getIntent().getStringExtra("para");
        TextView titletv = (TextView) findViewById(R.id.tv_Title);
        titletv.setText("手机号登录");

        // The two bind variants behave the same and differ only in the tip and title texts.
        if (!TextUtils.isEmpty(para) && para.equals("bind")) {
            bBind = true;
            TextView tip3 = (TextView) findViewById(R.id.tip3);
            tip3.setText("这种登录方式并不稳定，绑定手机号能让您在其他手机上和柚次元也能登录此账号，保证您的账号安全（每个手机号只能绑定一个账号)");
            titletv.setText("绑定手机号");
        } else if (!TextUtils.isEmpty(para) && para.equals("rebind")) {
            bBind = true;
            TextView tip3 = (TextView) findViewById(R.id.tip3);
            tip3.setText("（每个手机号只能绑定一个账号)");
            titletv.setText("绑定新手机号");
        }

        View view;

        view = findViewById(R.id.returnbtn);
        view.setOnClickListener(onclick);

        view = findViewById(R.id.getinfo);
        getcodebtn = (Button)view;
        view.setOnClickListener(onclick);

        view = findViewById(R.id.ok);
        view.setOnClickListener(onclick);
    }

    /**
     * One listener serves the back, get-code and confirm buttons, dispatching on the clicked
     * view's id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                PhLoginActivity.this.finish();
            } else if (v.getId() == R.id.getinfo) {
                EditText et = (EditText) findViewById(R.id.phonenum);
                String str = et.getText().toString();
                // Accepts exactly 11 characters that StringUtils.isNumeric accepts; for example a
                // 10-digit "1380013800" is rejected with a toast and no request is sent.
                if (TextUtils.isEmpty(str) || str.length() != 11 || !StringUtils.isNumeric(str)) {
                    BaseToast.show("请输入正确的手机号码");
                    return;
                }

                TextView tip3 = (TextView) findViewById(R.id.tip3);
                tip3.setText("");
                // Disabling before the request stops repeated taps from starting parallel send
                // requests.
                getcodebtn.setEnabled(false);

                requestcode(str);
            } else if (v.getId() == R.id.ok) {
                EditText et = (EditText) findViewById(R.id.infotv);
                String str = et.getText().toString();
                // The code must be non-empty and numeric, and phonenum must already be set by a
                // successful send.
                if (TextUtils.isEmpty(str) || !StringUtils.isNumeric(str) || TextUtils.isEmpty(phonenum)) {
                    BaseToast.show("请输入正确的验证码");
                    return;
                }

                identifycode(str);
            }
        }
    };

    /**
     * Sends the "send code" request for phonestr and reacts to the server's "Message" field; the
     * HTTP call runs on a worker thread.
     */
    void requestcode(String phonestr) {
        MessageManager.Runner runner = new MessageManager.Runner() {

            @Override
            public void call() {
                StringBuilder sb = new StringBuilder();
                sb.append("https://server.example/api/");
                sb.append("login.php?act=");
                sb.append("phone&type=send&phone=");
                sb.append(phonestr);
                // Only login mode marks the request with "log=1".
                if (!bBind) {
                    sb.append("&log=1&");
                }
                sb.append("&logindid=");
                // Device id falls back from DEVICE_ID to MAC_ADDR, and then to "a_" plus the
                // Android ID when both are empty; loginfromphone uses the same chain.
                String did = DeviceInfo.DEVICE_ID;
                if (TextUtils.isEmpty(did))
                    did = DeviceInfo.MAC_ADDR;

                if (TextUtils.isEmpty(did)) {
                    did = "a_" + DeviceInfo.getAndroidID();
                }

                sb.append(did);

                sb.append("&");
                sb.append(UrlManagerUtils.getUrlSuffix());

                // Blocking fetch, which is why the whole runner is handed to the thread pool; an
                // empty result counts as failure below.
                final String ret = HttpSession.getString(sb.toString());

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {

                    @Override
                    public void call() {
                        // Empty body, unparsable JSON and a missing "Message" all end the same
                        // way: the button is re-enabled and a failure toast is shown.
                        if (TextUtils.isEmpty(ret)) {
                            getcodebtn.setEnabled(true);
                            BaseToast.show("获取验证码失败");
                            return;
                        }

                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            getcodebtn.setEnabled(true);
                            BaseToast.show("获取验证码失败");
                            return;
                        }
                        final String message = map.get("Message");

                        if (TextUtils.isEmpty(message)) {
                            getcodebtn.setEnabled(true);
                            BaseToast.show("获取验证码失败");
                            return;
                        }

                        // Mode-specific replies come first: in login mode "nouser" means no
                        // account has this number and "loginsuc" logs in at once; in bind mode
                        // "alreadybind" means the number is taken.
                        if (!bBind) {
                            if (message.equals("nouser")) {
                                getcodebtn.setEnabled(true);
                                TextView tip3 = (TextView) findViewById(R.id.tip3);
                                tip3.setText("该手机号码没有绑定用户，不能登录哦");
                                BaseToast.show("该手机号码没有绑定用户，不能登录哦");
                                return;
                            } else if (message.equals("loginsuc")) {
                                phonenum = phonestr;
                                loginfromphone(phonestr);
                                return;
                            }
                        } else {
                            if (message.equals("alreadybind")) {
                                getcodebtn.setEnabled(true);
                                BaseToast.show("该手机号码已经绑定了账号哦");
                                return;
                            }
                        }

                        // "OK" means a code was sent; the number is remembered and the button
                        // stays disabled. Any other message is shown to the user as-is and the
                        // button is re-enabled.
                        if (message.equals("OK")) {
                            phonenum = phonestr;
                            BaseToast.show("获取验证码成功，请输入【柚次元】验证码");
                        } else {
                            getcodebtn.setEnabled(true);
                            BaseToast.show(message);
                        }
                    }
                });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }


    /**
     * Verifies the entered code against the stored phonenum with a "type=vertify" request, then
     * continues to bind or login on success.
     */
    void identifycode(final String code) {
        // Ignores taps while a verification, bind or login started from here is still pending.
        if (brequesting) {
            return;
        }
        brequesting = true;
        MessageManager.Runner runner = new MessageManager.Runner() {

            @Override
            public void call() {
                StringBuilder sb = new StringBuilder();
                sb.append("https://server.example/api/");
                sb.append("login.php?act=");
                sb.append("phone&type=vertify&phone=");
                // Uses the number the server accepted, not the current text field, so edits made
                // after sending do not change which number is verified.
                sb.append(phonenum);
                sb.append("&code=").append(code);
                sb.append("&").append(UrlManagerUtils.getUrlSuffix());

                final String ret = HttpSession.getString(sb.toString());

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {

                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            brequesting = false;
                            BaseToast.show("验证失败");
                            return;
                        }

                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            brequesting = false;
                            BaseToast.show("验证失败");
                            return;
                        }

                        String errno = map.get("RetCode");
                        // RetCode "200" is success; brequesting stays true here because bindphone
                        // or loginfromphone clears it when their own reply arrives. Otherwise the
                        // flag is cleared and the server's "Msg" is shown.
                        if (!TextUtils.isEmpty(errno) && errno.equals("200")) {
                            if (bBind) {
                                // The id of the account being bound comes from the user manager's
                                // current user.
                                UserItem userItem = ModMgr.getUserMgr().getUserItem();
                                bindphone(phonenum, userItem.id);
                            } else {
                                loginfromphone(phonenum);
                            }

                            // Shown as soon as verification passes, before the asynchronous bind
                            // or login has answered.
                            BaseToast.show("验证成功");
                        }else{
                            brequesting = false;
                            String msg = map.get("Msg");
                            BaseToast.show(msg);
                        }
                    }
                });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Asks the server to attach phone to user id; a "success" value of "OK" stores the phone in
     * the user manager and closes the screen, and "already" reports that the number belongs to
     * another account.
     */
    void bindphone(final String phone, final int id) {
        MessageManager.Runner runner = new MessageManager.Runner() {

            @Override
            public void call() {
                StringBuilder sb = new StringBuilder();
                sb.append("https://server.example/api/");
                sb.append("login.php?act=");
                sb.append("bindphone");
                sb.append("&phone=");
                sb.append(phone);
                sb.append("&userid=");
                sb.append(id);

                sb.append("&");
                sb.append(UrlManagerUtils.getUrlSuffix());

                final String ret = HttpSession.getString(sb.toString());

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {

                    @Override
                    public void call() {
                        // Cleared before any check so every outcome lets the user submit a code
                        // again.
                        brequesting = false;
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("绑定失败");
                            return;
                        }
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            BaseToast.show("绑定失败");
                            return;
                        }

                        String errno = map.get("success");

                        if (!TextUtils.isEmpty(errno) && errno.equals("OK")) {
                            ModMgr.getUserMgr().setPhone(phone);
                            BaseToast.show("绑定成功");
                            finish();
                            return;
                        }else if (!TextUtils.isEmpty(errno) && errno.equals("already")) {
                            BaseToast.show("该手机号已经绑定了账号");
                        } else {
                            BaseToast.show("绑定失败");
                        }
                    }
                });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Logs in by phone: the number is wrapped in a JSON object, encrypted with EasyAES,
     * URL-encoded and sent as the "data" parameter together with the device id.
     */
    void loginfromphone(String phonestr) {
        MessageManager.Runner runner = new MessageManager.Runner() {

            @Override
            public void call() {
                StringBuilder sb = new StringBuilder();
                sb.append("https://server.example/api/");
                sb.append("login.php?act=");
                sb.append("phonelogin&data=");
                String encdata = "";
                HashMap<String, String> datamap = new HashMap<>();
                datamap.put("phone", phonestr);
                try {
                    encdata = EasyAES.encryptString(JsonUtils.mapToJson(datamap));
                    // URL encoding keeps the encrypted text intact as a single query value.
                    encdata = URLEncoder.encode(encdata, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    // If encoding fails the request still goes out with an empty "data" value.
                    encdata = "";
                }

                sb.append(encdata);

                sb.append("&logindid=");
                String did = DeviceInfo.DEVICE_ID;
                if (TextUtils.isEmpty(did))
                    did = DeviceInfo.MAC_ADDR;

                if (TextUtils.isEmpty(did)) {
                    did = "a_" + DeviceInfo.getAndroidID();
                }

                sb.append(did);

                sb.append("&");
                sb.append(UrlManagerUtils.getUrlSuffix());

                final String ret = HttpSession.getString(sb.toString());

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {

                    @Override
                    public void call() {
                        brequesting = false;
                        if (TextUtils.isEmpty(ret)) {
                            notifyFail(1);
                            return;
                        }
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            notifyFail(1);
                            return;
                        }

                        String errno = map.get("success");

                        // Unlike bindphone, "success" is compared case-insensitively here, so "OK"
                        // and "ok" both count.
                        if (!TextUtils.isEmpty(errno) && errno.toLowerCase().equals("ok")) {
                            String resultstr = map.get("result");
                            // "result" holds nested JSON that is parsed into a second map; each
                            // field is copied into the UserItem only when present.
                            Map<String, String> resultmap = JsonUtils.jsonToMap(resultstr);
                            UserItem userItem = new UserItem();
                            String uidstr = resultmap.get("id");
                            if (uidstr != null) {
                                // Non-numeric ids become 0; a non-numeric "type" becomes 2, so
                                // "abc" gives loginType 2.
                                userItem.id = StringUtils.String2Int(uidstr, 0);
                            }

                            String nickname = resultmap.get("uname");
                            if (nickname != null) {
                                userItem.name = nickname;
                            }
                            String headpic = resultmap.get("pic");
                            if (headpic != null) {
                                userItem.upic = headpic;
                            }

                            String type = resultmap.get("type");
                            if (type != null) {
                                userItem.loginType = StringUtils.String2Int(type, 2);
                            }

                            String phone = resultmap.get("phone");
                            if (phone != null) {
                                userItem.phone = phone;
                            }


                            // Only type, id, name and picture are passed on; the phone stored
                            // afterwards comes from phonenum, not from the reply.
                            notifySuccess(userItem.loginType, userItem.id, userItem.name, userItem.upic);
                        } else if (!TextUtils.isEmpty(errno) && errno.equals("noexist")) {
                            notifyFail(2);
                        } else {
                            notifyFail(1);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Reason 1 is a generic "try later" failure and reason 2 means the number is not bound; any
     * other value shows nothing.
     */
    void notifyFail(int failReason) {
        if (failReason == 1) {
            BaseToast.show("登录失败,请稍后再试");
        } else if (failReason == 2) {
            BaseToast.show("登录失败,该手机号没有绑定账号");
        }
    }

    /**
     * Registers the login with the user manager, stores the verified phonenum, clears the stored
     * "checkvipdate" value before calling checkVip, then closes the screen.
     */
    void notifySuccess(int loginType, int id, String name, String headpicurl) {

        ModMgr.getUserMgr().onSuccess(loginType, id, name, headpicurl);
        ModMgr.getUserMgr().setPhone(phonenum);
        ConfMgr.setStringValue("appconfig", "checkvipdate", "", false);
        ModMgr.getUserMgr().checkVip();
        BaseToast.show("登录成功");
        finish();
    }
}
