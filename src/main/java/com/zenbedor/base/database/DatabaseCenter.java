/*
 * Keeps one process-wide SQLite connection for downloaded content (comics, chapters, novels,
 * animations, music, pictures) and owns its schema. A static block picks the storage Context and
 * builds the sole instance, whose constructor opens the writable database once; both getter
 * overrides then return that same connection. If opening fails, the constructor records
 * diagnostics, retries on the SD card, and rethrows if that also fails. onCreate and onUpgrade
 * create tables with IF NOT EXISTS, and onUpgrade chains DatabaseUpdateManager steps by version.
 */
package com.zenbedor.base.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.funvking.App;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库储存，有关下载的数据
 */
public class DatabaseCenter extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it runs onUpgrade, whose branches cover new versions 4,
	 * 5 and 6 only.
	 */
	private static final int CURRENT_VERSION = 6;
	/**
	 * Not final, so it is set in declaration order; the static block below relies on it already
	 * holding the file name.
	 */
	public static String DB_FILE_NAME = "funvcomic.db";
	public static final String COMIC_TABLE = "v3_comic";// 漫画表
	public static final String PART_TABLE = "v3_part";// 章节表
	public static final String NOVEL_TABLE = "v3_novel";// 小说表
	public static final String ANIM_TABLE = "anim";// 动画表
	public static final String MUSIC_TABLE = "music";// 音乐表
	public static final String PIC_TABLE = "v3_fupic";// 粉图表
	private static DatabaseCenter instance;
	/**
	 * Reentrant, so a thread that calls lock twice must call unLock twice before other threads can
	 * proceed.
	 */
	private Lock lock;
	/**
	 * Opened once in the constructor and returned by both getter overrides, so all callers share
	 * one connection.
	 */
	private SQLiteDatabase db;
	private static Context dbContext;
	static {
		// Falls back to the plain application context when DatabaseContext cannot be built, which
		// leaves the file in the default database directory.
		try {
			dbContext = new DatabaseContext(App.getInstance()
					.getApplicationContext(), DB_FILE_NAME);
		} catch (Throwable t) {
			dbContext = App.getInstance().getApplicationContext();
		}
		// Created eagerly once the context is chosen, so getInstance always returns this one
		// object.
		instance = new DatabaseCenter();
	}

	private DatabaseCenter() {
		super(dbContext, DB_FILE_NAME, null, CURRENT_VERSION);
		lock = new ReentrantLock();
		Random randTool = new Random(System.currentTimeMillis());
		StringBuilder errorInfo = new StringBuilder();
		boolean ok = true;
		try {
			// Calls the superclass method, not the override, so SQLiteOpenHelper actually opens
			// the file and runs onCreate or onUpgrade.
			db = super.getWritableDatabase();
		} catch (SQLException e) {
			ok = false;
			errorInfo.append(KwDebug.throwable2String(e));

			// Diagnostics only: the probes below check whether the internal database directory
			// accepts a new file, and they delete each file they create.
			File dbFile = App.getInstance().getApplicationContext()
					.getDatabasePath(DB_FILE_NAME);
			if (!dbFile.exists()) {
				// 尝试创建db文件
				try {
					dbFile.createNewFile();
					dbFile.delete();
					errorInfo.append("\ncreate new file success");
				} catch (IOException e1) {
					errorInfo.append("\ncreate new file fail:");
					errorInfo.append(KwDebug.throwable2String(e1));

					// 再尝试使用随机文件名
					File tmp = App
							.getInstance()
							.getApplicationContext()
							.getDatabasePath(
									String.format("test%d.db", randTool
											.nextInt(10000)));
					try {
						tmp.createNewFile();
						tmp.delete();
						errorInfo.append("\ncreate new rand file success");
					} catch (IOException e2) {
						errorInfo.append("\ncreate new rand file fail:");
						errorInfo.append(KwDebug.throwable2String(e2));
					}
				}
			} else {
				errorInfo.append("\ndbfile exist:");
				errorInfo.append(dbFile.getPath());
				errorInfo.append(" size:");
				errorInfo.append(dbFile.length());
			}

			// 尝试使用SD卡存储
			try {
				// Switches DatabaseContext to SD card storage and reopens; on success ok becomes
				// true and the first exception is dropped.
				DatabaseContext.useSDCard();
				db = super.getWritableDatabase();
				ok = true;
				errorInfo.append("\nuse sdcard success");
			} catch (SQLException e1) {
				errorInfo.append("\nretry failed:");
				errorInfo.append(e1);
			}

			// Both attempts failed: after a 5 second pause the collected diagnostics are attached
			// to the crash handler and the first exception is rethrown, so the static initializer
			// fails.
			if (!ok) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ignore) {
				}
				KwExceptionHandler.setAdditionalInfo(errorInfo.toString());
				throw e;
			}
		}

		// In debug builds a copy of the internal database file is placed in the directory from
		// KwDirs.getDir(0), replacing any earlier copy.
		if (AppInfo.IS_DEBUG) {
			File dbFile = App.getInstance().getApplicationContext()
					.getDatabasePath(DB_FILE_NAME);
			if (dbFile.exists()) {
				File to = new File(KwDirs.getDir(0),
						DB_FILE_NAME);
				KwFileUtils.deleteFile(to.getPath());
				KwFileUtils.fileCopy(dbFile, to);
			}
		}
	}

	public static DatabaseCenter getInstance() {
		return instance;
	}

	/**
	 * Each call must be matched by unLock on the same thread, since a ReentrantLock can only be
	 * released by its owner.
	 */
	public void lock(String sql) {
		lock.lock();
	}

	public void unLock() {
		lock.unlock();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return db;
	}

	static final String CREATE_COMIC = "CREATE TABLE IF NOT EXISTS [v3_comic] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [comicid] TEXT NOT NULL, [listid] INTEGER, [name] TEXT NOT NULL, [thumbnail] TEXT NOT NULL, [cartoonist] TEXT NOT NULL, [updatetime] TEXT NOT NULL, [nextupdatetime] TEXT NOT NULL, [intro] TEXT NOT NULL, [end] INTEGER, [restore] INTEGER, [area] INTEGER, [type] INTEGER, [favoritenum] INTEGER, [watchnum] INTEGER, [ranking] INTEGER, [score] INTEGER, [source] TEXT NOT NULL, [recentpart] TEXT NOT NULL, [lastreadpart] TEXT NOT NULL, [version]INTEGER, [needupdate]INTEGER, [partinfo] TEXT NOT NULL)";
	static final String CREATE_PART = "CREATE TABLE IF NOT EXISTS [v3_part] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [partid] TEXT NOT NULL, [comicid] TEXT NOT NULL, [name] TEXT NOT NULL, [pagesum] INTEGER, [sectionurl] TEXT NOT NULL, [new] INTEGER, [type] INTEGER, [path] TEXT NOT NULL, [status] INTEGER, [pos] INTEGER)";
	static final String CREATE_NOVEL = "CREATE TABLE IF NOT EXISTS [v3_novel] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [novelid] TEXT NOT NULL, [listid] INTEGER, [title] TEXT NOT NULL, [author] TEXT NOT NULL, [url] TEXT NOT NULL, [uid] INTEGER, [uname] TEXT NOT NULL, [filesize] INTEGER, [readpos] INTEGER, [des] TEXT NOT NULL, [para] TEXT NOT NULL)";
	static final String CREATE_ANIM = "CREATE TABLE IF NOT EXISTS [anim] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [animid] INTEGER NOT NULL, [thumb] TEXT NOT NULL, [url] TEXT NOT NULL, [localtag] TEXT NOT NULL)";
	static final String CREATE_MUSIC = "CREATE TABLE IF NOT EXISTS [music] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [musicid] INTEGER NOT NULL, [thumb] TEXT NOT NULL, [url] TEXT NOT NULL, [artist] TEXT NOT NULL, [name] TEXT NOT NULL, [des] TEXT NOT NULL, [h] INTEGER, [w] INTEGER,[dur] INTEGER,[uname] TEXT , [upic] TEXT , [uid] INTEGER)";
	static final String CREATE_PIC = "CREATE TABLE IF NOT EXISTS [v3_fupic] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [picid] INTEGER NOT NULL, [listid] INTEGER, [thumb] TEXT NOT NULL, [url] TEXT NOT NULL, [path] TEXT NOT NULL, [height] INTEGER, [width] INTEGER,[tag] TEXT NOT NULL)";

	@Override
	public void onCreate(SQLiteDatabase db) {
		execSQL(db, CREATE_COMIC);
		execSQL(db, CREATE_PART);
		execSQL(db, CREATE_NOVEL);
		execSQL(db, CREATE_ANIM);
		execSQL(db, CREATE_MUSIC);
		execSQL(db, CREATE_PIC);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs every CREATE first; with IF NOT EXISTS, existing tables and rows stay as they are
		// and only missing tables are added.
		onCreate(db);
		LogMgr.i("升级", "升级oldVersion:" + oldVersion + "  newVersion:" + newVersion);
		// 通知升级数据库观察者
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP,
				new MessageManager.Caller<IAppObserver>() {

					@Override
					public void call() {
						ob.IAppObserver_OnUpdateDatabase();
					}
				});

		// Steps are chained from the old version upward, e.g. old 3 to new 6 runs levels 2, 3 and
		// 4 in that order; old 1 and 2 start at level 1.
		if (newVersion == 4) {
			if (oldVersion == 1 || oldVersion == 2) {
				DatabaseUpdateManager.getInstance().updateLevel1(db);
				DatabaseUpdateManager.getInstance().updateLevel2(db);
			} else if (oldVersion == 3)
				DatabaseUpdateManager.getInstance().updateLevel2(db);
		} else if (newVersion == 5) {
			if (oldVersion == 1 || oldVersion == 2) {
				DatabaseUpdateManager.getInstance().updateLevel1(db);
				DatabaseUpdateManager.getInstance().updateLevel2(db);
				DatabaseUpdateManager.getInstance().updateLevel3(db);
			} else if (oldVersion == 3) {
				DatabaseUpdateManager.getInstance().updateLevel2(db);
				DatabaseUpdateManager.getInstance().updateLevel3(db);
			} else if (oldVersion == 4) {
				DatabaseUpdateManager.getInstance().updateLevel3(db);
			}
		} else if (newVersion == 6) {
			if (oldVersion == 1 || oldVersion == 2) {
				DatabaseUpdateManager.getInstance().updateLevel1(db);
				DatabaseUpdateManager.getInstance().updateLevel2(db);
				DatabaseUpdateManager.getInstance().updateLevel3(db);
				DatabaseUpdateManager.getInstance().updateLevel4(db);
			} else if (oldVersion == 3) {
				DatabaseUpdateManager.getInstance().updateLevel2(db);
				DatabaseUpdateManager.getInstance().updateLevel3(db);
				DatabaseUpdateManager.getInstance().updateLevel4(db);
			} else if (oldVersion == 4) {
				DatabaseUpdateManager.getInstance().updateLevel3(db);
				DatabaseUpdateManager.getInstance().updateLevel4(db);
			} else if (oldVersion == 5) {
				DatabaseUpdateManager.getInstance().updateLevel4(db);
			}
		}

	}

	public boolean copyDatabaseToSdcard(String newFileName) {
		// A null or empty name falls back to the database's own file name.
		newFileName = TextUtils.isEmpty(newFileName) ? DB_FILE_NAME
				: newFileName;
		File dbFile = App.getInstance().getApplicationContext()
				.getDatabasePath(DB_FILE_NAME);
		// Returns false when the database file is absent, otherwise the result of the copy.
		if (dbFile.exists()) {
			File to = new File(KwDirs.getDir(0), newFileName);
			KwFileUtils.deleteFile(to.getPath());
			return KwFileUtils.fileCopy(dbFile, to);
		}
		return false;
	}

	private void execSQL(SQLiteDatabase db, String sql) {
		// SQL errors go to KwDebug.classicAssert rather than propagating, so schema setup
		// continues past a failing statement.
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			KwDebug.classicAssert(false, e);
		}
	}
}
