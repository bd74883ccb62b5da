/*
 * Contract for caching a video item's streamed bytes on disk: select the item, create or reload a
 * partial file, append chunks, save it as unfinished or finished, then fetch or copy the result.
 * Partial files end in EXT_UNFINISH and finished ones in EXT_FINISH.
 */
package com.zenbedor.ui.video.cache;

import android.net.Uri;

import com.zenbedor.base.bean.VideoItem;

import java.io.File;

public interface IHttpCacheFilter {
	public static final String EXT_UNFINISH = ".cat";
	public static final String EXT_FINISH = ".vdat";

	public boolean hasUnFinishCacheFile(VideoItem mv);

	public void setMvInfo(VideoItem mv, String mvQuality);

	public void loadCacheFileToAppend(VideoItem mv, int range, long fileSize);

	public void createCacheFile(VideoItem mv, byte[] mvFirstDatas, long fileSize, long beginPos);

	public void appendCacheToFile(VideoItem mv, byte[] remote_mvDatas, int bytes_read, long beginPos);

	public void saveUnfinishCacheFile(VideoItem mv);

	public void saveFinishCacheFile(VideoItem mv);

	public File getOldCacheFile(VideoItem mv);

	public Uri getFinishedCacheFile();

	public Uri getUnfinishCacheFile();

	public void destoryFilter();

	public void breakCacheFile();

	public String saveCacheFileToMvDownDir();

	public void resetCacheFlag(boolean releaseMv);
}
