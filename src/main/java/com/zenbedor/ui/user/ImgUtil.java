/*
 * Picks a new avatar image. choicePhoto offers camera or album, and each opener first checks its
 * permission. If the permission is missing, the opener only requests it and returns, so it has to
 * be called again after the permission result. The activity receives results under the request
 * codes defined here and finds the camera's output in imageUri. startUCrop crops a given image
 * into a fixed file in the cache directory.
 */
package com.zenbedor.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.AppInfo;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 选头像：拍照(请求码1)或相册(2)，再用uCrop裁剪；权限请求码 相机3，相册4
 */
public class ImgUtil {
    public static final int TAKE_PHOTO = 1;
    public static final int CHOOSE_PHOTO = 2;
    public static final int PERMISSION_CAMERA = 3;
    public static final int PERMISSION_ALBUM = 4;

    /** 拍照的输出位置，拍完后从这里读 */
    public static Uri imageUri;

    public static void choicePhoto(final Activity act) {
        new AlertDialog.Builder(act).setTitle("修改头像")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openCamera(act);
                    }
                })
                .setNegativeButton("从相册选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAlbum(act);
                    }
                }).show();
    }

    public static void openCamera(Activity act) {
        // Without the camera permission nothing is launched. The request result reaches the
        // activity under code 3.
        if (act.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            act.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return;
        }
        // An empty MediaStore entry is created first for the camera to write into. The static
        // imageUri holds it until the TAKE_PHOTO result is handled, and a second capture replaces
        // it.
        imageUri = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        act.startActivityForResult(intent, TAKE_PHOTO);
    }

    public static void openAlbum(Activity act) {
        // Same pattern as the camera: a missing permission only triggers a request under code 4.
        if (!AppInfo.hasStoragePermissions(act)) {
            act.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_ALBUM);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        act.startActivityForResult(intent, CHOOSE_PHOTO);
    }

    public static void startUCrop(Activity act, Uri source, float x, float y) {
        // Always the same cache file, so each crop overwrites the previous one.
        Uri dest = Uri.fromFile(new File(act.getCacheDir(), "userface_crop.jpg"));
        // x and y give the aspect ratio, for example 1 and 1 for a square. The result comes back
        // to the activity's onActivityResult under UCrop's request code.
        UCrop.of(source, dest).withAspectRatio(x, y).start(act);
    }
}
