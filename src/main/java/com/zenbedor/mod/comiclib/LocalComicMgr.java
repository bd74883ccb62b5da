/*
 * Queues comic parts for download and fetches their pages in the background. startDownPart puts
 * the comic in the download ComicList and writes a fresh queued row for each part not yet done.
 * One NET-pool job then downloads those parts one by one, stores how many pages were saved and the
 * final status, and has the list re-save the comic so its observers hear of it. isPartDown and
 * getPartPages read the same rows and rebuild page paths with partDir and pageName, so download
 * and lookup must name files alike.
 */
package com.zenbedor.mod.comiclib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.IModuleBase;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded comics: the comic goes into the download list, each part into the v3_part table
 * (status 0 queued, 1 done, 2 failed; pos = pages saved) and its pages into the download folder,
 * one after another on a worker thread.
 */
public class LocalComicMgr implements IModuleBase {
    /**
     * Values of the status column; getStatus adds -1 for a part with no row.
     */
    static final int STATUS_WAIT = 0, STATUS_DONE = 1, STATUS_FAIL = 2;

    @Override
    public void init() {
    }

    @Override
    public void release() {
    }

    public void startDownPart(ComicInfoBase comic, ArrayList<ComicPart> parts) {
        final ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
        // Matching is by rid, so a comic already in the list is not added again; ComicList.add
        // itself does no such check.
        if (list.indexOfEx(comic) == -1)
            list.add(comic);
        final ComicInfoBase comicRef = comic;
        final String rid = comic.rid;
        final ArrayList<ComicPart> todo = new ArrayList<ComicPart>();
        for (ComicPart part : parts) {
            // Only finished parts are skipped; a queued or failed part is queued again and
            // downloaded from its first page.
            if (getStatus(rid, part) == STATUS_DONE)
                continue;
            ContentValues cv = new ContentValues();
            cv.put("partid", "" + part.index);
            cv.put("comicid", rid);
            cv.put("name", part.name == null ? "" : part.name);
            cv.put("pagesum", part.pages.size());
            cv.put("sectionurl", JsonUtils.listToJson(part.pages));
            cv.put("new", 0);
            cv.put("type", 0);
            cv.put("path", partDir(rid, part));
            cv.put("status", STATUS_WAIT);
            cv.put("pos", 0);
            // Deleting before inserting keeps at most one row per comic and part, with pos back at
            // 0.
            db().delete(DatabaseCenter.PART_TABLE, "comicid=? AND partid=?", new String[]{rid, "" + part.index});
            db().insert(DatabaseCenter.PART_TABLE, null, cv);
            todo.add(part);
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                for (ComicPart part : todo) {
                    String dir = partDir(rid, part);
                    KwFileUtils.mkdir(dir);
                    int n = 0;
                    for (String url : part.pages) {
                        // Pages are fetched in order and the first failed download stops the part,
                        // so n ends as the count of leading pages saved.
                        if (!new HttpSession().download(url, dir + pageName(n, url)))
                            break;
                        n++;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("pos", n);
                    // For example, 10 pages with the fourth failing give pos 3 and status 2; a
                    // part with no pages gives n 0, equal to its size, so it is marked done.
                    cv.put("status", n == part.pages.size() ? STATUS_DONE : STATUS_FAIL);
                    db().update(DatabaseCenter.PART_TABLE, cv, "comicid=? AND partid=?", new String[]{rid, "" + part.index});
                    MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            // The comic is looked up again by rid because it may have left the
                            // list during the download, in which case nothing is saved.
                            int i = list.indexOfEx(comicRef);
                            if (i != -1)
                                list.comicInfoBeModify(list.get(i));
                        }
                    });
                }
            }
        });
    }

    public boolean isPartDown(String rid, ComicPart part) {
        return getStatus(rid, part) == STATUS_DONE;
    }

    /** The part's pages: the saved files once the part is downloaded, else its URLs. */
    public List<String> getPartPages(String rid, ComicPart part) {
        // Parts not marked done, including parts with no row, give back their original page URLs.
        if (!isPartDown(rid, part))
            return part.pages;
        ArrayList<String> ret = new ArrayList<String>();
        String dir = partDir(rid, part);
        for (int n = 0; n < part.pages.size(); n++) {
            // Page n is named n, a dot and the extension KwFileUtils takes from its URL, e.g.
            // 0.jpg for a first page ending in .jpg, the same name the download wrote.
            ret.add("file://" + dir + pageName(n, part.pages.get(n)));
        }
        return ret;
    }

    private int getStatus(String rid, ComicPart part) {
        Cursor c = db().query(DatabaseCenter.PART_TABLE, new String[]{"status"}, "comicid=? AND partid=?",
                new String[]{rid, "" + part.index}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private static SQLiteDatabase db() {
        return DatabaseCenter.getInstance().getWritableDatabase();
    }

    private static String partDir(String rid, ComicPart part) {
        // One folder per comic rid and part index, ending in a slash so page names can be
        // appended.
        return KwDirs.getDir(21) + "comic/" + rid + "/" + part.index + "/";
    }

    private static String pageName(int n, String url) {
        return n + "." + KwFileUtils.getFileExtension(url);
    }
}
