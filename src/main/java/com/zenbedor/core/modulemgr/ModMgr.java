/*
 * Synchronized getters that build each module once, call init() on first access, and return the
 * same object on every later call.
 */
package com.zenbedor.core.modulemgr;

import com.zenbedor.mod.comiclib.LocalComicMgr;
import com.zenbedor.mod.list.ListMgr;
import com.zenbedor.mod.uploadpic.UploadPicMgr;
import com.zenbedor.mod.user.IUserMgr;
import com.zenbedor.mod.user.UserMgr;

/**
 * The app's modules, each created once and init()ed on first use.
 */
public class ModMgr {
	/**
	 * UserMgr is built when the class loads, but its init() waits for the first getUserMgr call;
	 * the flag keeps it to a single init.
	 */
	private static IUserMgr userMgr = new UserMgr();
	private static boolean userMgrInited;

	public static synchronized IUserMgr getUserMgr() {
		if (userMgr != null && !userMgrInited) {
			userMgrInited = true;
			userMgr.init();
		}
		return userMgr;
	}

	private static ListMgr listMgr;

	public static synchronized ListMgr getListMgr() {
		// A null field means the module is not built yet; the synchronized getter keeps two
		// threads from building two of them.
		if (listMgr == null) {
			listMgr = new ListMgr();
			listMgr.init();
		}
		return listMgr;
	}

	private static LocalComicMgr localComicMgr;

	public static synchronized LocalComicMgr getLocalComicMgr() {
		if (localComicMgr == null) {
			localComicMgr = new LocalComicMgr();
			localComicMgr.init();
		}
		return localComicMgr;
	}

	private static UploadPicMgr uploadPicMgr;

	public static synchronized UploadPicMgr getuploadPicMgr() {
		if (uploadPicMgr == null) {
			uploadPicMgr = new UploadPicMgr();
			uploadPicMgr.init();
		}
		return uploadPicMgr;
	}
}
