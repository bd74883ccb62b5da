/*
 * Keeps the novel list in memory and in the novel table, one row per entry, linked by the row id
 * held as the item's storage id. add appends the item and records the new row id; remove and
 * setModify find the row by that id; load rebuilds the list in row id order at start-up.
 */
package com.zenbedor.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.database.DatabaseCenter;

import java.util.ArrayList;

/**
 * The novels read, oldest first, kept in the v3_novel table: one row each, whose id is the novel's
 * storage id.
 */
public class NovelList {
    ArrayList<NovelInfoItem> items = new ArrayList<NovelInfoItem>();

    public int size() {
        return items.size();
    }

    public NovelInfoItem get(int index) {
        return items.get(index);
    }

    public int indexOfEx(NovelInfoItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Items match by novel id; the storage id is used only for the table.
            if (items.get(i).id == item.id)
                return i;
        }
        return -1;
    }

    public void add(NovelInfoItem item) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value becomes the storage id.
        item.setStorageID(db().insert(DatabaseCenter.NOVEL_TABLE, null, values(item)));
        items.add(item);
    }

    public void remove(int index) {
        NovelInfoItem item = items.remove(index);
        db().delete(DatabaseCenter.NOVEL_TABLE, "id=?", new String[]{"" + item.getStorageID()});
    }

    /** Saves the changed novel (its read position and size) in its row. */
    public void setModify(NovelInfoItem item) {
        int index = indexOfEx(item);
        // A novel not in the list is neither added nor saved.
        if (index == -1)
            return;
        // The passed item takes over the stored entry's row id so it can replace that entry and
        // update the right row.
        item.setStorageID(items.get(index).getStorageID());
        items.set(index, item);
        db().update(DatabaseCenter.NOVEL_TABLE, values(item), "id=?", new String[]{"" + item.getStorageID()});
    }

    void load() {
        Cursor c = db().query(DatabaseCenter.NOVEL_TABLE, new String[]{"id", "novelid", "title", "url", "filesize",
                "readpos"}, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                NovelInfoItem item = new NovelInfoItem();
                item.setStorageID(c.getLong(0));
                // novelid is stored as text and parsed back to an int.
                item.id = Integer.parseInt(c.getString(1));
                item.title = c.getString(2);
                item.url = c.getString(3);
                item.filesize = c.getInt(4);
                item.readpos = c.getInt(5);
                items.add(item);
            }
        } finally {
            c.close();
        }
    }

    private static ContentValues values(NovelInfoItem item) {
        ContentValues cv = new ContentValues();
        cv.put("novelid", "" + item.id);
        // Columns not held in NovelInfoItem are written as 0 or empty on every insert and update.
        cv.put("listid", 0);
        cv.put("title", text(item.title));
        cv.put("author", "");
        cv.put("url", text(item.url));
        cv.put("uid", 0);
        cv.put("uname", "");
        cv.put("filesize", item.filesize);
        cv.put("readpos", item.readpos);
        cv.put("des", "");
        cv.put("para", "");
        return cv;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static SQLiteDatabase db() {
        return DatabaseCenter.getInstance().getWritableDatabase();
    }
}
