/*
 * Lazily creates one shared VideoCacheMgrImpl and returns it, typed as IVideoCacheMgr, on each
 * call.
 */
package com.zenbedor.ui.video;

public class VideoCacheMgr {
	private static IVideoCacheMgr _inst;

	public static IVideoCacheMgr getInst() {
		if (_inst == null) {
			_inst = new VideoCacheMgrImpl();
		}
		return _inst;
	}
}
