/*
 * Keeps the liked videos both in this list and in the anim table: add and remove(int) write
 * through to the table, and load fills the list from it at start-up. Other inherited ArrayList
 * changes touch only the list in memory.
 */
package com.zenbedor.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.database.DatabaseCenter;

import java.util.ArrayList;

/**
 * The liked videos, kept in the anim table (animid, thumb, url; localtag "1" for an imported old like).
 */
public class AnimList extends ArrayList<VideoItem> {
    public int indexOfEx(VideoItem item) {
        for (int i = 0; i < size(); i++) {
            // Matches by video id, not by object identity.
            if (get(i).id == item.id)
                return i;
        }
        return -1;
    }

    @Override
    public boolean add(VideoItem item) {
        ContentValues cv = new ContentValues();
        cv.put("animid", item.id);
        cv.put("thumb", item.thumb == null ? "" : item.thumb);
        cv.put("url", item.url == null ? "" : item.url);
        cv.put("localtag", item.localvideo ? "1" : "");
        db().insert(DatabaseCenter.ANIM_TABLE, null, cv);
        return super.add(item);
    }

    @Override
    public VideoItem remove(int index) {
        VideoItem item = super.remove(index);
        // Deletes every row with this animid.
        db().delete(DatabaseCenter.ANIM_TABLE, "animid=?", new String[]{"" + item.id});
        return item;
    }

    void load() {
        Cursor c = db().query(DatabaseCenter.ANIM_TABLE, new String[]{"animid", "thumb", "url", "localtag"},
                null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                VideoItem item = new VideoItem();
                item.id = c.getInt(0);
                item.thumb = c.getString(1);
                item.url = c.getString(2);
                item.localvideo = "1".equals(c.getString(3));
                // super.add bypasses the overridden add, so loading does not insert each row a
                // second time.
                super.add(item);
            }
        } finally {
            c.close();
        }
    }

    private static SQLiteDatabase db() {
        return DatabaseCenter.getInstance().getWritableDatabase();
    }
}
