/*
 * Keeps the signed-in user's profile, admin type, VIP status and ad-removal flag, storing them in
 * the "appconfig" section of ConfMgr and refreshing them over HTTP. init restores the stored
 * state, then starts auto login, a VIP check and, when the stored flag is unknown, an ad-removal
 * check; release writes the profile back. Network work runs on KwThreadPool threads, and each
 * result is passed to MessageManager.syncRun before it changes fields, shows toasts or closes ads.
 * Outcomes reach IUserMgrObserver listeners through MessageManager notifications. A purchase is
 * split in two: buyvip obtains a WeChat pay request and records a trade id, and checkTrade applies
 * the bought good once that id exists.
 */
package com.zenbedor.mod.user;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.LoginActivity;
import com.zenbedor.funvking.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserMgr implements IUserMgr{

	/**
	 * Values held in nvipstatus and stored as "vipstatus". checkVip maps server codes 200, 199,
	 * 198 and 197 onto VIP_YES, VIP_OUTTIME and VIP_NO, and setFreeVip sets VIP_FREE. VIP_NOCHECK
	 * equals the field's starting value 0.
	 */
	public static final int VIP_NOCHECK = 0 ;
	public static final int VIP_YES = 1;
	public static final int VIP_OUTTIME = 2 ;
	public static final int VIP_NO = 3;
	public static final int VIP_CHECKERR = 4;
	public static final int VIP_FREE = 5;
	
	String strUserDevice = null ;
	/**
	 * Admin type from the server, where 0 means none. It starts at 0 on each run, is set only by
	 * checkAdmin and is reset to 0 by logout; it is not read back from ConfMgr here.
	 */
	private int usertype = 0;
	/**
	 * loadData must run first, because doAutoLogin and checkVip both read useritem.id and the
	 * ad-removal branch reads the stored removeaduser.
	 */
	public void init() {
		loadData();
		doAutoLogin();
		checkVip();
		// -1 means the flag was never stored, so the server is asked. 1 means already bought, so
		// ads close at once without a request. 0 does nothing.
		if(removeaduser == -1 ){
			checkRemoveAd();
		}else if(removeaduser == 1){
			setRemoveAd();
		}
	}
	
	public void release(){
		saveData();
	}
	
	/**
	 * Without phone permissions this only requests them, and the caller has to call again to reach
	 * LoginActivity. The result is true in both branches.
	 */
	public boolean Login(Activity activity) {
		if (!AppInfo.hasPhonePermissions(activity)) {
			AppInfo.requestPhonePermissions(activity);
		} else {
			Intent it = new Intent(activity, LoginActivity.class);
			activity.startActivity(it);
		}
		return true;
	}

	/**
	 * The profile is replaced by a fresh UserItem and saved, so the stored login fields are
	 * overwritten with its values. Admin type is also reset and stored, but VIP status and the
	 * ad-removal flag are left as they are.
	 */
	public void logout() {
		if (!isLogin()) {
			return;
		}
		clearData();
		saveData();
		usertype = 0;
		ConfMgr.setIntValue("appconfig", "admin_type", usertype, false);
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
			public void call() {
				ob.IUserMgrObserver_LoginOut();
			}
		});
	}

	/**
	 * Logged in means a positive id. The stored default 0 counts as logged out.
	 */
	public boolean isLogin() {
		return useritem.id > 0;
	}

	@Override
	public int  getLoginType(){
		return useritem.loginType ;
	}
	
	@Override
	public int getUserID() {
		return useritem.id;
	}

	@Override
	public String getUserPicUrl() {
		return useritem.upic;
	}
	
	@Override
	public String getUserName() {
		return useritem.name;
	}
	
	@Override
	public UserItem getUserItem(){
		return useritem;
	}
	
	/**
	 * Each profile setter writes the whole profile through saveData immediately.
	 */
	@Override
	public void setUserName(String name){
		useritem.name = name;
		saveData();
	}

	public void setPhone(final String phone){
		useritem.phone = phone;
		saveData();
	}
	
	public void setUserPicUrl(String upic) {
		useritem.upic = upic;
		saveData();
	}

	/**
	 * The request runs on a pool thread, and an empty answer leaves usertype unchanged. Otherwise
	 * the text is parsed with 0 as the fallback, so non-numeric text resets the type to 0. A
	 * nonzero type also switches LocalADMgr into admin mode.
	 */
	@Override
	public void checkAdmin(){
		Runner run = new Runner(){
			private String ret ;
			@Override
			public void call() {
				String real = "http://api.example/fuciyuanphp/getlist.php?act=admintype&"+UrlManagerUtils.getUrlSuffix();
				ret = HttpSession.getString(real);
				if(TextUtils.isEmpty(ret))
					return ;
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() {
						usertype = StringUtils.String2Int(ret, 0);
						ConfMgr.setIntValue("appconfig", "admin_type", usertype, false);
						
						if(usertype != 0 ){
							LocalADMgr.getInstance().setAdmin(true);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);
	}
	@Override
	public int  getAdminType(){
		return usertype;
	}
	
	/**
	 * Deadline text from the last isvip answer with code 200, also stored as "vipdeadline".
	 */
	private String strVipDeadLine;
	/**
	 * -1 means not yet known, 0 means the server answered "197", and 1 means bought. The value is
	 * stored as "removeadv".
	 */
	private int removeaduser = -1;
	/**
	 * The did parameter is added only when getDevice returns a usable address. At most two
	 * attempts are made, and the first non-null answer ends the loop. "200" calls setRemoveAd and
	 * "197" stores 0. Any other or empty answer leaves the flag as it was, so a -1 is asked about
	 * again on the next init.
	 */
	private void checkRemoveAd(){
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			public void run() {
				String path = "";

				StringBuilder sb = new StringBuilder();
				sb.append("http://api.example/fuciyuanphp/server.php?act=");
				
				sb.append ("isremoveaduser&");
				
				if(!TextUtils.isEmpty(getDevice())){
					sb.append("did=");
					sb.append(getDevice());
					sb.append("&");
				}

				sb.append(UrlManagerUtils.getUrlSuffix());
				path = sb.toString();
				String ret = null ;
				for (int i = 0; i < 2; i++) {
					ret = HttpSession.getString(path);
					if (ret != null) {
						break;
					}
				}
				
				final String fret = ret ;
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						if(TextUtils.isEmpty(fret))
						    return ;

						if("200".equals(fret)){
							setRemoveAd();
						}else if("197".equals(fret)){
							removeaduser = 0;
							ConfMgr.setIntValue("appconfig", "removeadv", removeaduser, false);
						}
						
					}
				});
			}
		});
	}
	
	/**
	 * Called with the result of a successful login. It stores and saves the profile, then reruns
	 * the ad-removal check for the new account. Phone is not updated here, so saveData writes the
	 * previously held value again.
	 */
	@Override
	public void onSuccess(int loginType , int id, String name, String upic) {
		useritem.id = id;
		useritem.upic = upic;
		useritem.name = name;
		useritem.loginType = loginType;
		AppInfo.setLocalDevice(id);
		// Reset in the same way loadData resets it when the stored profile is restored.
		UrlManagerUtils.tag_added = null;
		saveData();
		checkRemoveAd();
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
			public void call() {
				ob.IUserMgrObserver_LoginSuccess();
			}
		});
	}

	@Override
	public void onFailed() {
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
			public void call() {
				ob.IUserMgrObserver_LoginFailed();
			}
		});
	}

	/**
	 * Every field has a default of 0, "" or -1, so a fresh install starts logged out with the
	 * ad-removal state unknown.
	 */
	private void loadData() {
		useritem.id = ConfMgr.getIntValue("appconfig", "login_id", 0);
		useritem.upic = ConfMgr.getStringValue("appconfig", "login_pic", "");
		useritem.name = ConfMgr.getStringValue("appconfig", "login_uname", "");
		useritem.loginType = ConfMgr.getIntValue("appconfig", "login_type", 0);
		useritem.phone = ConfMgr.getStringValue("appconfig", "login_phone", "");
		removeaduser = ConfMgr.getIntValue("appconfig", "removeadv", -1);
		UrlManagerUtils.tag_added = null;
	}

	/**
	 * Writes the profile fields only. removeadv, vipstatus and admin_type are written where they
	 * change.
	 */
	private void saveData() {
		ConfMgr.setIntValue("appconfig", "login_id", useritem.id, false);
		ConfMgr.setStringValue("appconfig", "login_pic", useritem.upic, false);
		ConfMgr.setStringValue("appconfig", "login_uname", useritem.name, false);
		ConfMgr.setIntValue("appconfig", "login_type", useritem.loginType, false);
		ConfMgr.setStringValue("appconfig", "login_phone", useritem.phone, false);
	}

	private void clearData() {
		useritem = new UserItem();
	}

	/**
	 * Runs only for a stored login and posts type=auto with the raw MAC_ADDR. The answer must be
	 * JSON with success "ok" and a "result" list. Any step that fails returns silently and keeps
	 * the stored profile.
	 */
	private void doAutoLogin() {
		if (!isLogin()) {
			return;
		}
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			@Override
			public void run() {
				String url = "http://account.example/login";
				
				HashMap<String, String> params = UrlManagerUtils.getUrlSuffixMap();
				params.put("type", "auto");
				params.put("did", DeviceInfo.MAC_ADDR);
				String ret = HttpSession.getStringByPost(url,params,true);
				if(TextUtils.isEmpty(ret))
					return ;
				Map<String,String> retmap = JsonUtils.jsonToMap(ret);
				if( null == retmap || retmap.size()==0)
					return ;

				String success = retmap.get("success");
				if(!"ok".equals(success))
					return ;
				
				String info = retmap.get("result");
				if(TextUtils.isEmpty(info))
					return ;
				
				ArrayList<String> userlist = JsonUtils.jsonToList(info);
				if( null == userlist || userlist.size()==0)
					return ;
				
				Map<String,String> uinfo = JsonUtils.jsonToMap(userlist.get(0));
				if ( null == uinfo || uinfo.size()==0)
					return ;
				
				// A non-empty pic or name that differs from the stored one replaces it. For
				// example, stored name "a" and server name "b" sets the flag, while a server name
				// of "" keeps "a".
				boolean bchaged = false;
				String tmp = uinfo.get("pic");
				if(!TextUtils.isEmpty(tmp) && !tmp.equals(useritem.upic)){
					useritem.upic = tmp;
					bchaged = true;
				}
				tmp = uinfo.get("name");
				if(!TextUtils.isEmpty(tmp) && !tmp.equals(useritem.name)){
					useritem.name = tmp;
					bchaged = true;
				}

				// VIP status is rechecked and LoginSuccess is sent on every valid answer.
				// RefreshInfo is sent, after saving, only when pic or name changed.
				checkVip();
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
						new Caller<IUserMgrObserver>() {
					public void call() {
						ob.IUserMgrObserver_LoginSuccess();
					}
				});
				
				if(bchaged){
					saveData();
					MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
							new Caller<IUserMgrObserver>() {
						public void call() {
							ob.IUserMgrObserver_RefreshInfo();
						}
					});
				}
				
			}
		});
	}
	
	
	
	
	//vip 相关
	private int level;
	/**
	 * True while an order request is in flight. buyvip sets it and its callback clears it, so a
	 * second tap in between only shows a toast.
	 */
	private boolean brequesttrade = false;
	private boolean bchecktrade = false;
	private int nvipstatus = 0;
	/**
	 * Trade id from the last successful prepay answer. Its presence is what lets checkTrade apply
	 * a purchase.
	 */
	private String tradeID;
	/**
	 * The good most recently passed to buyvip; checkTrade reads its gid and score.
	 */
	private VipGood goodItem;
	UserItem useritem = new UserItem();
	
	/**
	 * Ordering needs a device id or a login, plus an installed WeChat client. Clearing
	 * "checkvipdate" ties the stored check date to the new order.
	 */
	@Override
	public void buyvip(final VipGood good){
		if(bchecktrade){
			BaseToast.show("正在验证订单，请稍后");
			return;
		}
		
		if(brequesttrade){
			BaseToast.show("正在生成订单");
			return;
		}
		
		if(TextUtils.isEmpty(getDevice()) && !ModMgr.getUserMgr().isLogin()){
			BaseToast.show("您需要登录才能开通vip哦");
			return;
		}
		
		IWXAPI wxAPI = App.getInstance().getWXAPI();
		if (!wxAPI.isWXAppInstalled()) {
			BaseToast.show("您未安装微信客户端或当前微信版本太低");
			return;
		}else{
			BaseToast.show("正在生成订单,请稍后");
			ConfMgr.setStringValue("appconfig", "checkvipdate", "", false);
		}
		
		brequesttrade = true;
		goodItem = good;
		
		// did, uid and gid go out as JSON, encrypted by EasyAES and URL-encoded into the data
		// parameter. If encoding throws, strpara stays "".
		Map<String,String> datamap = new HashMap<String, String>();
		if(!TextUtils.isEmpty(getDevice())){
			datamap.put("did", getDevice());
		}
		if(isLogin()){
			datamap.put("uid", ""+useritem.id);
		}
		datamap.put("gid", ""+good.gid);

		final String strdata = JsonUtils.mapToJson(datamap);
		String strpara = "";
		try {
			strpara = URLEncoder.encode(EasyAES.encryptString(strdata), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String strpara1 = strpara;

		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			@Override
			public void run() {

				String path = "";

				StringBuilder sb = new StringBuilder();
				sb.append("http://api.example/fuciyuanphp/pay.php?act=");
				
				sb.append ("order&data=");

				sb.append(strpara1);
				sb.append("&");

				sb.append(UrlManagerUtils.getUrlSuffix());
				path = sb.toString();
				String ret = null ;
				// Up to three attempts; the first non-null answer stops the loop.
				for (int i = 0; i < 3; i++) {
					ret = HttpSession.getString(path);
					if (ret != null) {
						break;
					}
				}
				
				final String fret = ret;
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						// Cleared before any check, so every outcome, including errors, allows a
						// new order.
						brequesttrade =false;
						IWXAPI wxAPI = App.getInstance().getWXAPI();
						if(fret == null){
							BaseToast.show("网络发生错误，请稍后再试！");
							return;
						}
						String data = EasyAES.decryptString(fret);
						if(data == null){
							BaseToast.show("数据发生错误，请联系VIP客服");
							return;
						}
						// Only a parsed request is handed to the WeChat API. A null result gets
						// the server-error toast here.
						PayReq req = parsePrePayID(data);
						if(req != null){
							wxAPI.sendReq(req);
						}else{
							BaseToast.show("服务器发生错误，请联系vip客服");
						}
					}
				});
			}
		});
	}

	/**
	 * Only retCode 200 builds a request. Each field is copied only when present, otherwise the
	 * PayReq default stays, and tid is kept in tradeID for checkTrade. For example, retCode "500"
	 * toasts the code and returns null, after which the caller shows its own toast as well. A
	 * non-numeric code parses to 0 and fails the same way. A null map returns null without a
	 * toast.
	 */
	private PayReq parsePrePayID(final String ret) {
		Map<String, String> maps = JsonUtils.jsonToMap(ret);
        if(maps!=null){
        	String strCode = maps.get("retCode");
        	int ncode = StringUtils.String2Int(strCode, 0);
        	if(ncode == 200){
        		
        		PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				String value = maps.get("partnerid");
				if (value != null) {
					req.partnerId = value;
				}
				value = maps.get("prepayid");
				if (value != null) {
					req.prepayId = value;
				}
				value = maps.get("package");
				if (value != null) {
					req.packageValue = value;
				}
				value = maps.get("noncestr");
				if (value != null) {
					req.nonceStr = value;
				}
				value = maps.get("timestamp");
				if (value != null) {
					req.timeStamp = value;
				}
				value = maps.get("sign");
				if (value != null) {
					req.sign = value;
				}
				value = maps.get("tid");
				if (value != null) {
					tradeID = value;
				}
				return req;
        	}else{
        		BaseToast.show("生成订单失败，错误代码："+strCode);
        	}
        }
		return null;
	}
	
	/**
	 * Does nothing without a trade id.
	 */
	@Override
	public void checkTrade(){
		if(TextUtils.isEmpty(tradeID)){
			return;
		}
		// Cleared first, so repeated calls apply one purchase at most once.
		tradeID = null;
		
		// A good whose gid matches the ad-removal good only removes ads and skips all VIP
		// handling.
		if(removeadItem != null && goodItem != null && removeadItem.gid == goodItem.gid){
			setRemoveAd();
			return;
		}
		
		// An existing VIP gets the renewal toast, and the deadline is blanked until the next isvip
		// answer supplies one.
		if(nvipstatus == VIP_YES){
			BaseToast.show("续费成功！");
			strVipDeadLine = "";
		}else{
			BaseToast.show("开通vip成功！");
		}
		// Status becomes VIP_YES and is stored, the check date is cleared and ads are closed.
		ConfMgr.setStringValue("appconfig", "checkvipdate", "", false);
		nvipstatus = VIP_YES;
		ConfMgr.setIntValue("appconfig", "vipstatus", nvipstatus, false);
		setVipRight();
		// A good with a positive score adds it to the user. NEWTAG observers are told
		// synchronously before the asynchronous OpenVip notice.
		if(goodItem != null && goodItem.score > 0){
			changeScore(goodItem.score);
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG,
					new Caller<INewTagObserver>() {
				public void call() {
					ob.INewTagObserver_ScoreChange(goodItem.score);
				}
			});
		}
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
			public void call() {
				ob.IUserMgrObserver_OpenVip(nvipstatus);
			}
		});
	}

	/**
	 * Sets VIP_FREE in memory only; it is not stored, so the next checkVip or restart can
	 * overwrite it.
	 */
	@Override
	public void setFreeVip() {
		nvipstatus = VIP_FREE;
		LocalADMgr.getInstance().closeAllAd();
	}
	
	private void setVipRight() {
		LocalADMgr.getInstance().closeAllAd();
	}
	
	/**
	 * Sets and stores 1, closes ads and notifies RemoveAd(true). init, checkRemoveAd and
	 * checkTrade all reach this.
	 */
	private void setRemoveAd(){
		removeaduser = 1;
		ConfMgr.setIntValue("appconfig", "removeadv", removeaduser, false);
		LocalADMgr.getInstance().closeAllAd();
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
				new Caller<IUserMgrObserver>() {
			public void call() {
				ob.IUserMgrObserver_RemoveAd(true);
			}
		});
	}

	/**
	 * Two fixed addresses map to "", so callers treat them like a missing device id and rely on
	 * the user id instead.
	 */
	@Override
	public String getDevice() {
		if("02:00:00:00:00:00".equals(DeviceInfo.MAC_ADDR))
			return "";
		else if ("00:00:00:00:00:00".equals(DeviceInfo.MAC_ADDR)) {
			return "";
		}
		
		return DeviceInfo.MAC_ADDR;
	}
	
	/**
	 * Needs a device id or a login. It sends the encrypted did/uid pair as buyvip does, with up to
	 * three attempts.
	 */
	@Override
	public void checkVip(){
		
		if(TextUtils.isEmpty(getDevice())&& !isLogin()){
			return;
		}
		
		String lastdate = ConfMgr.getStringValue("appconfig", "checkvipdate", "");
		KwDate datetime = new KwDate();
		String today = datetime.today();
		if(TextUtils.isEmpty(getDevice())&&useritem.id == 0 ){
			return;
		}

		Map<String,String> datamap = new HashMap<String, String>();
		if(!TextUtils.isEmpty(getDevice())){
			datamap.put("did", getDevice());
		}
		if(isLogin()){
			datamap.put("uid", ""+useritem.id);
		}

		final String strdata = JsonUtils.mapToJson(datamap);
		String strpara = "";
		try {
			strpara = URLEncoder.encode(EasyAES.encryptString(strdata), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String strpara1 = strpara;

		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			@Override
			public void run() {

				String path = "";

				StringBuilder sb = new StringBuilder();
				sb.append("http://api.example/fuciyuanphp/server.php?act=");
				
				sb.append ("isvip&data=");

				sb.append(strpara1);
				sb.append("&");

				sb.append(UrlManagerUtils.getUrlSuffix());
				path = sb.toString();
				String ret = null ;
				for (int i = 0; i < 3; i++) {
					ret = HttpSession.getString(path);
					if (ret != null) {
						break;
					}
				}
				final String fret = ret;
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						// Any pending trade id is dropped when this answer arrives, so a later
						// checkTrade has nothing to apply until a new order is placed.
						tradeID = null;
						// With no answer, or one that fails to decrypt, the stored status and
						// deadline are reloaded. VIP rights and OpenVip are re-sent only for a
						// stored VIP_YES, and only the decrypt failure shows a toast.
						if(fret == null){
							nvipstatus = ConfMgr.getIntValue("appconfig", "vipstatus", 0);
							strVipDeadLine = ConfMgr.getStringValue("appconfig", "vipdeadline", "");
							if(nvipstatus == VIP_YES){
								setVipRight();
								MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
										new Caller<IUserMgrObserver>() {
									public void call() {
										ob.IUserMgrObserver_OpenVip(nvipstatus);
									}
								});
							}
							return;
						}
						String data = EasyAES.decryptString(fret);
						if(data == null){
							nvipstatus = ConfMgr.getIntValue("appconfig", "vipstatus", 0);
							strVipDeadLine = ConfMgr.getStringValue("appconfig", "vipdeadline", "");
							if(nvipstatus == VIP_YES){
								setVipRight();
								MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
										new Caller<IUserMgrObserver>() {
									public void call() {
										ob.IUserMgrObserver_OpenVip(nvipstatus);
									}
								});
							}
							BaseToast.show("数据发生错误，请联系qq：12345678");
							return;
						}
						Map<String, String> maps = JsonUtils.jsonToMap(data);
						if(maps!=null){
				        	String strCode = maps.get("retCode");
				        	int ncode = StringUtils.String2Int(strCode, 0);
				        	// 200 sets VIP_YES and the deadline and closes ads, 199 sets
				        	// VIP_OUTTIME, and 198 or 197 set VIP_NO. Any other code leaves
				        	// nvipstatus unchanged.
				        	if(ncode == 200){
				        		nvipstatus =  VIP_YES;
				        		strVipDeadLine = maps.get("deadline");
				        		setVipRight();
				        	} else if (ncode == 199) {
								nvipstatus = VIP_OUTTIME;
							} else if (ncode == 198) {
								nvipstatus = VIP_NO;
							} else if (ncode == 197) {
								nvipstatus = VIP_NO;
							}
				        	// Whatever status results is stored together with today's date as the
				        	// check date. The in-memory deadline is stored as well, so on 199 the
				        	// previous deadline is saved again.
				        	ConfMgr.setIntValue("appconfig", "vipstatus", nvipstatus, false);
				        	ConfMgr.setStringValue("appconfig", "checkvipdate", today, false);
				        	ConfMgr.setStringValue("appconfig", "vipdeadline", strVipDeadLine, false);
				        	MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
									new Caller<IUserMgrObserver>() {
								public void call() {
									ob.IUserMgrObserver_OpenVip(nvipstatus);
								}
							});
						}
					}
				});
			}
		});
	}

	
	/**
	 * Ad-removal good, cached after the first fetch so later dialogs skip the request. checkTrade
	 * compares its gid with goodItem.
	 */
	private VipGood removeadItem ;
	/**
	 * A single attempt is made. An empty answer only shows a toast. The answer must have success
	 * "ok" and a "list".
	 */
	void requestRemoveadGood(final Activity context) {
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			@Override
			public void run() {

				String path = "";

				StringBuilder sb = new StringBuilder();
				sb.append("http://api.example/fuciyuanphp/getlist.php?act=");
				
				sb.append ("getremoveadgoods&");

				sb.append(UrlManagerUtils.getUrlSuffix());
				path = sb.toString();
				String ret = null ;
				for (int i = 0; i < 1; i++) {
					ret = HttpSession.getString(path);
					if (ret != null) {
						break;
					}
				}
				
				final String fret = ret;
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						if(TextUtils.isEmpty(fret)){
							BaseToast.show("未到活动时间");
							return;
						}
						Map<String,String> retmap = JsonUtils.jsonToMap(fret);
						if(retmap != null){
							String success = retmap.get("success");
							String list = retmap.get("list");
							if("ok".equals(success) && list != null){
								ArrayList<String> goodlist = JsonUtils.jsonToList(list);
								int nsize= goodlist.size();
								// Each entry overwrites removeadItem and opens a dialog, so with
								// several entries several dialogs appear and the last entry stays
								// cached.
								for(int i = 0; i < nsize; i++){
									Map<String,String> gooddata = JsonUtils.jsonToMap(goodlist.get(i));
									removeadItem = VipGood.parseGood(gooddata );
									initRemoveadDialog(context);
								}
							}
						}
					}
				});

			}
		});
	}

	/**
	 * Buys whatever removeadItem holds at the moment of the click.
	 */
	DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			buyvip(removeadItem);
		}
	};
	/**
	 * Needs a parsed good. The tip text shows the price divided by 100, and the dialog can be
	 * dismissed by back or by an outside touch.
	 */
	private void initRemoveadDialog(Activity context) {
		if(removeadItem == null)
			return ;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		RelativeLayout adRoot = (RelativeLayout) inflater.inflate(R.layout.removeaddialog, null);
		
		TextView atip = (TextView) adRoot.findViewById(R.id.adtip);
		atip.setText("永久去除腐次元中所有广告（包括腐图,漫画,腐吧,腐文等等的广告）,仅需"+removeadItem.price/100+"元");
		
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle("限时活动")
				.setView(adRoot).setPositiveButton("立即购买", mLsn).show();
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		
	}
	
	/**
	 * Checks run in order: login is started when there is neither a device id nor a login, a buyer
	 * who already removed ads gets only a toast, and otherwise the good is fetched once or the
	 * cached one is reused.
	 */
	@Override
	public void ShowRemoveadDialog(Activity context){

		
		if(TextUtils.isEmpty(getDevice())&& !isLogin()){
			Login(context);
			return;
		}
		
		if(isRemoveAd()){
			BaseToast.show("您已经购买了去广告包,重启下腐次元试试吧");
			return;
		}
		
		if(removeadItem == null){
			requestRemoveadGood(context);
		}else{
			initRemoveadDialog(context);
		}
	}
	
	/**
	 * Any nonzero stat counts as forbidden.
	 */
	@Override
	public boolean isforbiduser(){
		return useritem.stat != 0 ;
	}
	
	/**
	 * Changes memory only; saveData does not write score, and a negative num lowers it.
	 */
	@Override
	public void changeScore(int num){
		useritem.score += num;
	}

	@Override
	public boolean isRemoveAd() {
		return removeaduser == 1;
	}

	@Override
	public int vipStatus() {
		return nvipstatus;
	}
	
	@Override
	public String getVipDeadLine(){
		return strVipDeadLine;
	}
	
	public void requestDidLogin() {
		
	}
	
}
