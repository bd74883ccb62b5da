/*
 * Callbacks the cache filter uses to report a cache file's start, reload, progress percent, end,
 * failure and user break, each with the shared node.
 */
package com.zenbedor.ui.video.cache;

public interface IHttpCacheDownloadListener {
	public void startCacheFile(CacheFilterNode node);
	
	public void loadOldCacheFile(CacheFilterNode node,long oldFileSize);
	
	public void endCacheFile(CacheFilterNode node);
	
	public void downloadCacheProcess(CacheFilterNode node,int cacheingPercent);
	
	public void downloadCacheFailed(CacheFilterNode node,Exception e);
	
	public void breakDownloadCacheFile(CacheFilterNode node);
}
