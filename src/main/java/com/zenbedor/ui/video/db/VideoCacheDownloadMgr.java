/*
 * Lazily creates one VideoCacheDownloadMgrImpl on first getInst call, then returns that instance
 * without calling init.
 */
package com.zenbedor.ui.video.db;

/**
 * 视频下载缓存管理器
 */
public class  VideoCacheDownloadMgr {
    private static IVideoCacheDownloadMgr _inst;
    public static IVideoCacheDownloadMgr getInst() {
        if(_inst == null) {
            _inst = new VideoCacheDownloadMgrImpl();
        }
        return _inst;
    }
}
