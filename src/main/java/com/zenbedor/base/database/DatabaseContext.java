package com.zenbedor.base.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The Context DatabaseCenter opens its database through. The file is in the app's database
 * folder, or, after useSDCard(), in the app's folder on external storage.
 */
public class DatabaseContext extends ContextWrapper {
	private static boolean sdcard;

	public DatabaseContext(Context base, String dbName) {
		super(base);
	}

	public static void useSDCard() {
		sdcard = true;
	}

	@Override
	public File getDatabasePath(String name) {
		File dir = sdcard ? getExternalFilesDir("databases") : null;
		if (dir == null) {
			return super.getDatabasePath(name);
		}
		dir.mkdirs();
		return new File(dir, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
