package com.zenbedor.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageManager {
	/** The picture in the file, or null. fitScreen samples it down to about the screen width. */
	public static Bitmap getBitmap(String path, boolean fitScreen) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			if (fitScreen) {
				BitmapFactory.Options bounds = getImageOption(path);
				if (bounds == null) {
					return null;
				}
				opt.inSampleSize = 1;
				while (bounds.outWidth / (opt.inSampleSize * 2) >= DeviceInfo.WIDTH) {
					opt.inSampleSize *= 2;
				}
			}
			return BitmapFactory.decodeFile(path, opt);
		} catch (Throwable e) {
			return null;
		}
	}

	/** The picture's size (outWidth, outHeight, outMimeType) without decoding it; null if none. */
	public static BitmapFactory.Options getImageOption(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0) {
			return null;
		}
		return opt;
	}
}
