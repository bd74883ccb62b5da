/*
 * Keeps an in-memory list of downloaded videos that init creates and then passes to
 * loadDownedMvList to fill. getDownloadedMVList hands out that same list, and getDownedCount
 * reports its size, or 0 before init has run. The file, record and quality lookups return fixed
 * values here. buildCacheFileName joins an id and a quality with an underscore.
 */
package com.zenbedor.ui.video.db;

import android.net.Uri;

import com.zenbedor.base.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoCacheDownloadMgrImpl implements IVideoCacheDownloadMgr {

    /**
     * Null until init runs; callers of getDownloadedMVList receive this reference itself, not a
     * copy.
     */
    List<VideoItem> mvDownedList;

    @Override
    public void init() {
        mvDownedList = new ArrayList<>();
        loadDownedMvList();
    }

    @Override
    public void release() {

    }


    private void loadDownedMvList() {

    }

    /**
     * Example: id 42 with quality "hd" gives "42_hd", and a null quality gives "42_null".
     */
    public static String buildCacheFileName(long mvId, String mvQuality) {
        return mvId + "_" + mvQuality;
    }

    @Override
    public Uri getDownloadedMVFile(VideoItem item, String fileQuality) {

        return null;
    }

    @Override
    public boolean addDownloadMVFile(VideoItem item, String fileQuality, String downloadFile) {
        // Only a null item is rejected; the quality and file arguments are not checked.
        if (item == null) {
            return false;
        }
        return true;
    }

    @Override
    public List<VideoItem> getDownloadedMVList() {
        return mvDownedList;
    }

    @Override
    public int getDownedCount() {
        if (mvDownedList != null) {
            return mvDownedList.size();
        }
        return 0;
    }


    @Override
    public void delDownedMv(VideoItem v, String quality) {

    }


    @Override
    public boolean getMvDownRecord(VideoItem mv, String quality) {

        return true;
    }

    /**
     * 是否有标清视频的下载记录
     */
    @Override
    public VideoItem hasLowQualityMVRecord(VideoItem mv, String quality) {
        return null;
    }

    /**
     * 是否有高清视频的下载记录
     */
    @Override
    public VideoItem hasHighQualityMVRecord(VideoItem mv, String quality) {
        return null;

    }

}
