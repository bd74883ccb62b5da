package com.zenbedor.base.bean;

import com.zenbedor.base.utils.KwDirs;

import java.io.Serializable;

/**
 * A novel: its txt is downloaded from url to a temp file and kept at getNovelPath(). readpos is the
 * byte offset read so far, filesize the txt's size; storageID is the row in the local novel list
 * (0 = not stored yet).
 */
public class NovelInfoItem implements Serializable {
    public int id;
    public String title;
    public String url;
    public boolean bvip;
    public int filesize;
    public int downsize;
    public int readpos;
    public transient boolean isDowning;
    private long storageID;

    public String getNovelPath() {
        return KwDirs.getDir(2) + "novel_" + id + ".txt";
    }

    public String getNovelTempPath() {
        return getNovelPath() + ".tmp";
    }

    /** Percent read, 0..100. */
    public double getReadPercent() {
        if (filesize <= 0) {
            return 0;
        }
        return readpos * 100.0 / filesize;
    }

    public long getStorageID() {
        return storageID;
    }

    public void setStorageID(long id) {
        storageID = id;
    }
}
