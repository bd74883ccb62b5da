/*
 * Streams one video item's downloaded bytes into a partial cache file, turns it into a finished
 * file when complete, and reports each stage to a listener. Callers first pick the item with
 * setMvInfo, which derives the base file name. createCacheFile, or loadCacheFileToAppend for an
 * existing partial file, then opens a RandomAccessFile and its channel, appendCacheToFile writes
 * chunks at given offsets, and saveUnfinishCacheFile or saveFinishCacheFile closes it. Most
 * operations act only when the passed item is the very object held as current, compared with ==.
 * All these methods share the open stream, one reused node and three flags (break, failure,
 * modified).
 */
package com.zenbedor.ui.video.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class HttpCacheFilterImpl implements IHttpCacheFilter {
    /**
     * Compared by reference in every item check, so an equal but distinct VideoItem is treated as
     * another item.
     */
    private VideoItem curMv = null;
    private String curQuality = "MP4";
    /**
     * Base name set by setMvInfo; the partial file adds EXT_UNFINISH and the finished one
     * EXT_FINISH, both under cacheDir.
     */
    private String cacheFileNoExt = null;
    private String cacheDir = null;
    private File curCacheingFile = null;
    private RandomAccessFile curCacheFileStream = null;
    /**
     * Channel of curCacheFileStream; every write and position change goes through it.
     */
    private FileChannel curFh = null;
    /**
     * One node, created lazily and then mutated and passed to every listener callback, so
     * listeners holding it see later changes to the same object.
     */
    private CacheFilterNode curCacheNode = null;

    /**
     * Once set, appends are skipped and neither save keeps the file (saveUnfinishCacheFile only
     * closes the stream) until resetCacheFlag clears it.
     */
    private boolean bCacheFileFailed = false;
    /**
     * Set when bytes are written after opening. Both saves require it to save the file.
     */
    private boolean modifyFlag = false;
    /**
     * Set by breakCacheFile; while it is set, createCacheFile, appendCacheToFile and
     * loadCacheFileToAppend return at once, until resetCacheFlag clears it.
     */
    private boolean userBreakCacheFile = false;
    private IHttpCacheDownloadListener listener;

    public HttpCacheFilterImpl(IHttpCacheDownloadListener listener) {
        this.listener = listener;
        cacheDir = KwDirs.getDir(23);
    }

    /**
     * For id 42 and filesize 1000 this gives "42-1000", so the partial file is "42-1000.cat" and
     * the finished one "42-1000.vdat".
     */
    private String buildCacheFileName(VideoItem mv, String mvQuality) {
        return mv.id + "-" + mv.filesize;
    }

    /**
     * Only answers for the current item after setMvInfo; any other item gives false without
     * touching the disk.
     */
    public synchronized boolean hasUnFinishCacheFile(VideoItem mv) {
        if (mv != null && mv == curMv && cacheFileNoExt != null) {
            File unFinishFile = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);
            return unFinishFile.exists();
        }
        return false;
    }

    public synchronized void createCacheFile(VideoItem mv, byte[] mvFirstDatas, long fileSize, long beginPos) {
        if (userBreakCacheFile) {
            LogMgr.d("HttpGetProxy", "createCacheFile-failed->but userBreakCacheFile is true");
            return;
        }

        // A stream left open by an earlier call for this item is closed first, and reported if the
        // conditions in saveUnfinishCacheFile hold.
        if (curCacheFileStream != null) {

            LogMgr.d("HttpGetProxy", "createCacheFile--->has unfinish file--->save old file");
            saveUnfinishCacheFile(mv);
        }

        // setMvInfo sets cacheFileNoExt whenever it stores a non-null item, so the path built
        // below always has a base name here.
        if (mv != null && mv == curMv) {
            curCacheingFile = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);

            LogMgr.d("test", "id:" + curMv.id + "  setCacheingFile:" + curCacheingFile);

            LogMgr.d("HttpGetProxy", "cache file path:" + cacheDir + cacheFileNoExt + EXT_UNFINISH);
            try {
                LogMgr.d("HttpGetProxy", "is cacheing file exist:" + curCacheingFile.exists());
                // Writing may start at most at the current end, so no gap is left. With a 100-byte
                // file, beginPos 100 appends, 50 overwrites from byte 50, and 150 returns without
                // opening a stream.
                if (beginPos > curCacheingFile.length()) {
                    LogMgr.d(
                            "HttpGetProxy",
                            "beginpos:" + beginPos + ",filesize:" + curCacheingFile.length()
                                    + ", so just return, do not append data");
                    return;
                }
                LogMgr.d("HttpGetProxy", "set write file pointer to beginPos:" + beginPos);
                // Mode "rw" creates the file if absent and keeps existing content, so earlier
                // bytes survive a reopen.
                curCacheFileStream = new RandomAccessFile(curCacheingFile, "rw");
                curFh = curCacheFileStream.getChannel();
                // Only written data sets modifyFlag; if the file is opened with null data, a save
                // before any append closes it without reporting it.
                if (mvFirstDatas != null) {
                    curFh.position(beginPos);
                    modifyFlag = true;
                    curFh.write(ByteBuffer.wrap(mvFirstDatas));
                    LogMgr.d("HttpGetProxy", "createCacheFile--->firstdata--->" + mvFirstDatas.length);
                }

                if (listener != null) {
                    if (curCacheNode == null) {
                        curCacheNode = new CacheFilterNode();
                    }
                    curCacheNode.cacheFile = curCacheingFile.getAbsolutePath();
                    curCacheNode.cacheId = curMv.id;
                    // Holds the first chunk's length, not the file length; appendCacheToFile later
                    // replaces it with the real file length.
                    curCacheNode.cacheFileSize = mvFirstDatas != null ? mvFirstDatas.length : 0;
                    curCacheNode.urlContentSize = fileSize;
                    curCacheNode.quality = curQuality;
                    listener.startCacheFile(curCacheNode);
                }
            } catch (Exception e) {
                LogMgr.d("HttpGetProxy", "createCacheFile --------e2-----IOException-----");
                bCacheFileFailed = true;
                if (listener != null) {
                    if (curCacheNode == null) {
                        curCacheNode = new CacheFilterNode();
                    }
                    curCacheNode.cacheId = curMv.id;
                    curCacheNode.quality = curQuality;
                    listener.downloadCacheFailed(curCacheNode, e);
                }
                try {
                    if (curCacheFileStream != null) {
                        curCacheFileStream.close();
                    }
                } catch (IOException e2) {
                }
                curCacheFileStream = null;
                try {
                    if (curCacheingFile != null) {
                        curCacheingFile.delete();
                    }
                } catch (Exception e2) {
                }
                curCacheingFile = null;
            }
        } else {
            LogMgr.d("HttpGetProxy",
                    "createCacheFile--->mv=" + mv + "--->is curMv:" + (mv == curMv ? true : false));
        }
    }

    /**
     * Needs the stream opened by createCacheFile or loadCacheFileToAppend; without it nothing
     * happens.
     */
    public synchronized void appendCacheToFile(VideoItem mv, byte[] remote_mvDatas, int bytes_read, long beginPos) {        
        if (userBreakCacheFile) {
            LogMgr.d("HttpGetProxy", "appendCacheToFile-failed->but userBreakCacheFile is true");
            return;
        }

        if (bCacheFileFailed) {
            return;
        }

        if (mv != null && mv == curMv && cacheFileNoExt != null && curCacheFileStream != null) {
            try {
                // Set before the offset check, so a call that writes nothing still counts as a
                // change for the saves.
                modifyFlag = true;

                if (beginPos > curCacheingFile.length()) {
                    LogMgr.d("HttpGetProxy", "appendCacheToFile-failed->beginpos:" + beginPos + ",filelength:"
                            + curCacheingFile.length());
                    return;
                }
                curFh.position(beginPos);

                // Only the first bytes_read bytes are written: a 4096-byte buffer with bytes_read
                // 1000 is first copied into a 1000-byte array.
                if (remote_mvDatas.length == bytes_read) {
                    curFh.write(ByteBuffer.wrap(remote_mvDatas));
                } else {
                    byte[] newData = new byte[bytes_read];
                    System.arraycopy(remote_mvDatas, 0, newData, 0, bytes_read);
                    curFh.write(ByteBuffer.wrap(newData));
                }
                if (listener != null) {
                    // The node exists here because create and load build it whenever a listener is
                    // set; the percent is the file length over the expected content size.
                    curCacheNode.cacheFileSize = curCacheingFile.length();
                    listener.downloadCacheProcess(curCacheNode, getCacheingPercent(curCacheingFile.length(), curCacheNode.urlContentSize));
                }
            } catch (IOException e) {
                if (listener != null && curCacheNode != null) {
                    curCacheNode.cacheId = curMv.id;
                    curCacheNode.quality = curQuality;
                    listener.downloadCacheFailed(curCacheNode, e);
                }
                LogMgr.d("HttpGetProxy", "---3-------------------appendCacheToFile:" + e.getMessage());
                 // From here on, appends return at once until resetCacheFlag.
                 bCacheFileFailed = true;
            }
        }
    }

    /**
     * Float division, then truncation: 512 of 2048 bytes gives 25. A zero content length gives an
     * infinite or NaN quotient, which the cast turns into Integer.MAX_VALUE or 0.
     */
    private int getCacheingPercent(long cacheByteLen,long contentLen){
        return (int) (cacheByteLen * 1f / contentLen * 1f * 100);
    }
    
    /**
     * Reopens an existing partial file for further appends without writing, positioning or setting
     * modifyFlag; range is only logged.
     */
    public synchronized void loadCacheFileToAppend(VideoItem mv, int range, long fileSize) {
        if (userBreakCacheFile) {
            LogMgr.d("HttpGetProxy", "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
            return;
        }
        if (mv != null && mv == curMv) {
            curCacheingFile = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);
            LogMgr.d("test", "setCacheingFile1:" + curCacheingFile);

            // If no partial file exists, nothing is opened, so later appends do nothing until
            // createCacheFile opens one.
            if (curCacheingFile.exists()) {
                
                try {
                    curCacheFileStream = new RandomAccessFile(curCacheingFile, "rw");
                    curFh = curCacheFileStream.getChannel();
                    LogMgr.d("HttpGetProxy", "loadCacheFileToAppend-->old file size:" + curCacheingFile.length());
                    if (listener != null) {
                        if (curCacheNode == null) {
                            curCacheNode = new CacheFilterNode();
                        }
                        curCacheNode.cacheFile = curCacheingFile.getAbsolutePath();
                        curCacheNode.cacheId = curMv.id;
                        curCacheNode.cacheFileSize = curCacheingFile.length() ;
                        curCacheNode.urlContentSize = fileSize;
                        curCacheNode.quality = curQuality;
                        listener.loadOldCacheFile(curCacheNode, curCacheingFile.length());
                    }
                } catch (FileNotFoundException e) {
                    LogMgr.d("HttpGetProxy", "---3-------------------loadCacheFileToAppend:---ex->"+e.getMessage());
                    bCacheFileFailed = true;
                    curCacheFileStream = null;
                    curCacheingFile = null;
                }
            } else {
                LogMgr.d("HttpGetProxy", "---2-------------------loadCacheFileToAppend:--not exists-->" + range);
            }
        }
    }

    /**
     * Closes the stream but keeps the partial file for a later resume. It is reported only with no
     * failure, data written since opening, the current item and an open stream. Otherwise it logs,
     * and the current item's open stream is still closed.
     */
    public synchronized void saveUnfinishCacheFile(VideoItem mv) {
        // 没失败才存
        if (!bCacheFileFailed && modifyFlag && mv != null && mv == curMv && curCacheFileStream != null) {
            // Reached only with no failure, data written, the current item and an open stream; the
            // file keeps its unfinished extension on disk.
            try {
                curFh.close();
                curCacheFileStream.close();
                curCacheFileStream = null;
                curFh = null;
                modifyFlag = false;
                LogMgr.d("HttpGetProxy", "saveUnfinishCacheFile-->save file:" + curCacheingFile.length());
                if (listener != null) {
                    curCacheNode.cacheFileSize = curCacheingFile.length() ;
                    listener.endCacheFile(curCacheNode);
                }
                // With the stream already cleared, a second call for this item only logs.
                curCacheingFile = null;
            } catch (Exception e) {
                LogMgr.d("HttpGetProxy", "++e+saveUnfinishCacheFile+++:" + e.getMessage());
            }
        } else {
            LogMgr.d("HttpGetProxy", "++3+saveUnfinishCacheFile++failed++++modifyFlag:" + modifyFlag + "-->mv is cur:"
                    + (mv == curMv ? true : false) + "--->stream is "+curCacheFileStream);
            // Closes the current item's stream even when nothing is reported, so no handle stays
            // open after a failure or an unchanged file.
            if (mv != null && mv == curMv && curCacheFileStream != null) {
                try {
                    curCacheFileStream.close();
                } catch (IOException e) {
                }
                curCacheFileStream = null;
                curFh = null;
            }
        }
    }

    /**
     * Same checks as saveUnfinishCacheFile, plus a known partial file. On success the partial file
     * is renamed to the finished name, and the listener gets its final size and path.
     */
    public synchronized void saveFinishCacheFile(VideoItem mv) {
        // 没失败才存
        if (!bCacheFileFailed && modifyFlag && mv != null && mv == curMv && curCacheFileStream != null && curCacheingFile != null) {
            try {
                curFh.close();
                curCacheFileStream.close();
                curCacheFileStream = null;
                curFh = null;
                modifyFlag = false;
                LogMgr.d("HttpGetProxy", "saveFinishCacheFile-->save file:" + curCacheingFile.length());

                Thread.sleep(0);
                File fullCacheFile = new File(cacheDir + cacheFileNoExt + EXT_FINISH);
                String cachetmp = curCacheingFile.getAbsolutePath();
                // The rename happens only when the partial file's path contains the current base
                // name; otherwise the file stays as is and nothing is reported.
                if (!TextUtils.isEmpty(cachetmp) && cachetmp.indexOf(cacheFileNoExt) == -1) {
                    LogMgr.d("HttpGetProxy", "save file is not the same");
                } else {
                    curCacheingFile.renameTo(fullCacheFile);
                    LogMgr.d("test", "renamefile from:" + curCacheingFile + " to:" + fullCacheFile);
                    if (listener != null && curCacheNode != null) {
                        // Both sizes are set to the finished file's length, so the node reports
                        // the item as fully cached.
                        curCacheNode.cacheFileSize = fullCacheFile.length();
                        curCacheNode.urlContentSize = fullCacheFile.length() ;
                        curCacheNode.cacheFile = fullCacheFile.getAbsolutePath();
                        listener.endCacheFile(curCacheNode);
                    }
                }
            } catch (Exception e) {
                LogMgr.d("HttpGetProxy", "###e###saveFinishCacheFile##IOException####" + e.getMessage());
            }
        } else {
            LogMgr.d("HttpGetProxy", "----saveFinishCacheFile++failed-----modifyFlag:" + modifyFlag + "-->mv is cur:"
                    + (mv == curMv ? true : false) + "--->stream is "+curCacheFileStream);
        }
    }

    /**
     * Returns the current item's partial file if it exists, whatever its size.
     */
    public synchronized File getOldCacheFile(VideoItem mv) {
        if (mv != null && mv == curMv && cacheFileNoExt != null) {
            File file = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Not tied to a current item: it checks the finished file under the base name last set. Files
     * of 1024 bytes or less are deleted and give null, so a 1024-byte file is dropped and a
     * 1025-byte one returned.
     */
    public Uri getFinishedCacheFile() {
        if (cacheFileNoExt != null) {
            File tmpFile = new File(cacheDir + cacheFileNoExt + EXT_FINISH);
            if (tmpFile.exists()) {
                if (tmpFile.length() > 1024L) {
                    return Uri.fromFile(tmpFile);
                } else {
                    tmpFile.delete();
                }
            }
        }
        return null;
    }

    /**
     * Same size rule as getFinishedCacheFile, applied to the partial file.
     */
    public Uri getUnfinishCacheFile() {
        if (cacheFileNoExt != null) {
            File tmpFile = new File(cacheDir + cacheFileNoExt + EXT_UNFINISH);
            if (tmpFile.exists()) {
                if (tmpFile.length() > 1024L) {
                    return Uri.fromFile(tmpFile);
                } else {
                    tmpFile.delete();
                }
            }
        }
        return null;
    }

    /**
     * Saves the previous item's partial file before switching, which closes its stream, then drops
     * the references. A null mv leaves cacheFileNoExt at the old name.
     */
    public void setMvInfo(VideoItem mv, String mvQuality) {
        if (curMv != null) {
            LogMgr.d("HttpGetProxy", "setMvInfo");
            saveUnfinishCacheFile(curMv);
            // The save above already closes this item's open stream; these lines drop the
            // references even if the save left them set.
            curCacheFileStream = null;
            curCacheingFile = null;
            curMv = null;
        }
        // The quality is stored even when mv is null.
        this.curMv = mv;
        this.curQuality = mvQuality;

        if (curMv != null) {
            cacheFileNoExt = buildCacheFileName(curMv, mvQuality);
        }
    }

    /**
     * Blocks further create, append and load calls and tells the listener, whose node may still be
     * null if no cache file was started.
     */
    public void breakCacheFile() {

        userBreakCacheFile = true;
        if (listener != null) {
            listener.breakDownloadCacheFile(curCacheNode);
        }
        // The partial file is kept only when data was written; modifyFlag is cleared afterwards
        // either way.
        if (modifyFlag) {
            saveUnfinishCacheFile(curMv);
            modifyFlag = false;
        }
    }

    /**
     * The listener is cleared first, so the final save closes the file without any callback.
     */
    public void destoryFilter() {
        listener = null;
        saveUnfinishCacheFile(curMv);
        curMv = null;
    }

    /**
     * Copies the finished file under the same name into the directory from KwDirs.getDir(22) and
     * deletes the original only when the copy succeeds. Returns the copy's path, or null if there
     * is no finished file or the copy fails.
     */
    public String saveCacheFileToMvDownDir() {
        File tmpFile = new File(cacheDir + cacheFileNoExt + EXT_FINISH);
        if (tmpFile.exists()) {
            File downFile = new File(KwDirs.getDir(22) + cacheFileNoExt + EXT_FINISH);
            if (KwFileUtils.fileCopy(tmpFile, downFile)) {
                tmpFile.delete();
                return downFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Clears all three flags so new create and append calls can run. With releaseMv it also drops
     * the item, stream and file references but keeps cacheFileNoExt.
     */
    public void resetCacheFlag(boolean releaseMv) {
        if(releaseMv){
            curMv = null;
            curCacheFileStream = null;
            curCacheingFile = null;
        }
        modifyFlag = false;
        userBreakCacheFile = false;
        bCacheFileFailed=false;
    }
}
