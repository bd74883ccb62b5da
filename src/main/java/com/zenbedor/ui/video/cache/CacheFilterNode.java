/*
 * Mutable record of one cache file (item id, quality, path, cached bytes and expected content
 * size); toString prints each field on its own line.
 */
package com.zenbedor.ui.video.cache;

public final class CacheFilterNode {
    public long cacheId = 0;
    public String quality = null;
    public String cacheFile = null;
    public long cacheFileSize = 0;
    public long urlContentSize = 0;

    @Override
    public String toString() {
        return "CacheFilterNode [" +
                "cacheId=" + cacheId + ",\n quality=" + quality + ",\n cacheFile=" + cacheFile
                + ",\n cacheFileSize=" + cacheFileSize + ",\n urlContentSize=" + urlContentSize + "]";
    }

}
