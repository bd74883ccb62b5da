/*
 * Lets the signed-in user replace their avatar. Tapping the header starts a photo choice, either
 * camera or album. The permission and activity results then lead to a square crop. A good crop is
 * previewed and its path kept in picpath. The right title button uploads that file through
 * UploadUserPicMgr, with this activity as the UploadDelegate. A successful upload closes the
 * screen and a failed one shows a toast.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.BaseFragmentActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.user.UploadUserPicMgr;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.yalantis.ucrop.UCrop;

public class UserFaceActivity extends BaseFragmentActivity implements
		UploadDelegate {
	/**
	 * Profile read from the user module in onCreate; only its upic is used, to draw the current
	 * picture.
	 */
	UserItem useritem;
	/**
	 * Local path of the last crop that decoded to a bitmap. It stays null until then, and the
	 * upload button does nothing while it is empty.
	 */
	String picpath;
	/**
	 * Read only to build the tip text.
	 */
	int needscore = 100;
	ImageWorker imageWorker;
	boolean brequesting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userface_fragment);
		ImageView btn = (ImageView) this.findViewById(R.id.returnbtn);
		btn.setOnClickListener(onclick);
		TextView headtitle = (TextView) this.findViewById(R.id.headtitle);
		headtitle.setText("修改头像");
		findViewById(R.id.tv_Right).setOnClickListener(onclick);
		useritem = ModMgr.getUserMgr().getUserItem();
		imageWorker = new ImageWorker(this, 200, 200);
		// A user without an avatar yet picks one by the same tap.
		findViewById(R.id.user_header).setOnClickListener(onclick);
		// The backdrop and the header load the same picture URL. With no stored picture, both keep
		// what the layout gives them.
		if (!TextUtils.isEmpty(useritem.upic)) {
			ImageView bigimg = (ImageView) findViewById(R.id.userpanelbk);
			bigimg.setTag(useritem.upic);
			imageWorker.loadImage("", useritem.upic, bigimg);

			ImageView headimg = (ImageView) findViewById(R.id.user_header);
			headimg.setTag(useritem.upic);
			imageWorker.loadImage("", useritem.upic, headimg);

		}
		TextView tip = (TextView) findViewById(R.id.tip);
		tip.setText("本次修改昵称需要消耗" + needscore + "个肉");
		findViewById(R.id.vipbtn).setOnClickListener(onclick);
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				finish();
			} else if (v.getId() == R.id.tv_Right) {
				// Nothing cropped yet, so the tap is ignored.
				if (TextUtils.isEmpty(picpath))
					return;
				// Progress arrives through this activity's UploadDelegate methods; only
				// onUploadFinish acts on it.
				UploadUserPicMgr.getInstance().uploadUserPic(picpath,
						UserFaceActivity.this);
			} else if (v.getId() == R.id.vipbtn) {
				Intent intent = new Intent(UserFaceActivity.this,
						VipInfoActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.user_header) {
				ImgUtil.choicePhoto(UserFaceActivity.this);
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	public void onUploadStart() {

	}

	@Override
	public void onUploadProgress(int progress) {

	}

	@Override
	public void onUploadFinish(boolean bSuccess) {
		// On failure picpath is kept, so the user can tap upload again without cropping again.
		if (bSuccess) {
			finish();
		} else {
			BaseToast.show("上传失败");
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// camera permission
		case ImgUtil.PERMISSION_CAMERA: {
			// An empty result array, as when the request is interrupted, counts as denied. On a
			// grant, the camera or album opens at once without a second tap.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ImgUtil.openCamera(this);
			} else {
				BaseToast.show("只有同意相机权限,才能使用扫码功能");
			}
			break;
		}
		// album permission
		case ImgUtil.PERMISSION_ALBUM: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ImgUtil.openAlbum(this);

			} else {
				// Permission Denied
				BaseToast.show("选择图库需要同意权限");
			}
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored at every step, so picpath keeps its previous
		// value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// picture taken with the camera
			case ImgUtil.TAKE_PHOTO:
				// The camera writes to ImgUtil.imageUri, so that URI is cropped rather than
				// anything in data. Both sources pass the same 1, 1 arguments.
				ImgUtil.startUCrop(this, ImgUtil.imageUri, 1, 1);
				break;
			// picture chosen from the album
			case ImgUtil.CHOOSE_PHOTO:
				if (data != null) {
					try {
						ImgUtil.startUCrop(this, data.getData(), 1, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case UCrop.REQUEST_CROP:
				// The crop output is a local file URI; its path is what gets decoded and later
				// uploaded.
				Uri resultUri = UCrop.getOutput(data);
				Bitmap bitmap = ImageManager.getBitmap(resultUri.getPath(),
						false);
				// picpath is set only when the file decodes, so the preview and the upload always
				// refer to the same image.
				if (bitmap != null) {
					picpath = resultUri.getPath();

					ImageView headimg = (ImageView) findViewById(R.id.user_header);
					headimg.setImageBitmap(bitmap);
					ImageView bigimg = (ImageView) findViewById(R.id.userpanelbk);
					bigimg.setImageBitmap(bitmap);
				}

				break;
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
}
