/*
 * Makes a URL in text clickable and draws it in common_blue without an underline. A tap opens
 * BrowserActivity with "url" and "title" extras for users with VIP status 1 or an admin type above
 * 0. Other users get a dialog whose positive button leads to login or to VipInfoActivity.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.setting.VipInfoActivity;

public class UrlClickSpan  extends ClickableSpan {
	Context mContext;
	String mUrl;
	public UrlClickSpan(Context c,String strUrl) {
		mContext = c;
		mUrl = strUrl;
	}
	
	@Override
	public void onClick(View widget) {
		
		int s = ModMgr.getUserMgr().vipStatus();
		// Any admin type greater than 0 also skips the membership check.
		boolean badmin =  ModMgr.getUserMgr().getAdminType()>0;
		// status 1 means an active membership
		if(s == 1||badmin){
			Intent intent = new Intent(mContext,
					BrowserActivity.class);
			intent.putExtra("url", mUrl);
			intent.putExtra("title",
					"网页详情");
			mContext.startActivity(intent);
		}else{
			 new AlertDialog.Builder(mContext)
			 .setMessage("直接打开链接暂时只对会员开放哦:")
			 .setPositiveButton("开通会员", mLsn1)
			 .setNegativeButton("取消", null)
			 .show();
		}
	
	}
	/**
	 * When the user is not logged in, mContext is cast to Activity for the login call, so the span
	 * must be built with an Activity context.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!ModMgr.getUserMgr().isLogin()) {
				ModMgr.getUserMgr().Login((Activity)mContext);
			} else {
	
				Intent intent = new Intent(mContext,
						VipInfoActivity.class);
				mContext.startActivity(intent);
			}
		}
	};

	//复制
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				ClipboardManager cb = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);

				cb.setText(
						mUrl);
			} catch (Exception e) {

			}
			BaseToast.show("复制链接成功");
		}
	};
	
	/**
	 * Keeps the default span drawing, then overrides only the colour and the underline.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(mContext.getResources().getColor(R.color.common_blue));
		ds.setUnderlineText(false);
	}
}
