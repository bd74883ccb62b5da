/*
 * The operations a video cache manager offers: resolving a play URL per quality, downloading and
 * checking cache files, reporting whether caching or downloading is under way, and clearing old
 * cache files. Methods that return boolean report whether the step was taken.
 */
package com.zenbedor.ui.video;

import com.zenbedor.base.bean.VideoItem;

/**
 * 视频播放地址与缓存文件管理 (VideoCacheMgr.getInst())
 */
public interface IVideoCacheMgr {
	void asyncRequestMVPlayUrl(VideoItem mt, String mvQuality);
	boolean continueRequestMVPlayUrl(VideoItem mt, String mvQuality);
	void breakCacheFile();
	boolean canDragProcess();
	boolean canDownCacheFile();
	boolean startDownCacheFile(VideoItem mt, String mvQuality);
	boolean breakDownMVFile(VideoItem mt, String mvQuality);
	boolean isDownedMVFile();
	boolean cancelCacheMvById(VideoItem mt);
	boolean isDowningMVFile();
	void closeCacheProxyWork();
	void checkCacheFileIsValid(VideoItem mt, String quality);
	boolean hasCacheFile(VideoItem mt, String quality);
	boolean hasAnyCacheFile(VideoItem mt);
	void clearMvCacheFiles();
	int getMvCacheFileTotalSize();
	boolean isCacheing();
	void autoClearOldCacheFiles();
	String getCachedMvFile(VideoItem mt, String quality);
}
