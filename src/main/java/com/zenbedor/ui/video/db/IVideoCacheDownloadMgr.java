package com.zenbedor.ui.video.db;

import android.net.Uri;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.modulemgr.IModuleBase;

import java.util.List;

/**
 * Module contract for cached video downloads; records are keyed by item plus a quality string.
 */
public interface IVideoCacheDownloadMgr extends IModuleBase {
    /**
     * 获取下载的文件地址
     */
    Uri getDownloadedMVFile(VideoItem item, String fileQuality);

    /**
     * Returns false when the record is not accepted; the implementation rejects only a null item.
     */
    boolean addDownloadMVFile(VideoItem item, String fileQuality, String downloadFile);

    /**
     * 获取下载列表
     */
    List<VideoItem> getDownloadedMVList();

    /**
     * Returns 0 rather than failing when no list is loaded.
     */
    int getDownedCount();
    /**
     * 删除视频
     */
    void delDownedMv(VideoItem v, String quality);

    /**检查mv的下载记录
     * @param mv 视频
     * @param quality 视频版本
     */
    public boolean getMvDownRecord( VideoItem mv,String quality);

    /**
     * 是否有标清版本下载记录
     * @param item 视频
     * @param fileQuality 视频版本
     */
    VideoItem hasLowQualityMVRecord(VideoItem item, String fileQuality);

    /**
     * 是否有高清版本下载记录
     * @param item 视频
     * @param fileQuality 视频版本
     */
    VideoItem hasHighQualityMVRecord(VideoItem item, String fileQuality);
}
