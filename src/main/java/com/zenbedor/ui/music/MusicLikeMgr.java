/*
 * Keeps the liked songs in two places at once, an in-memory MusicList and the music table rows
 * with listid 0, and changes both together. The single instance loads the rows once, newest id
 * first, on first use. likeMusic toggles a song in both places and then notifies OBSERVER_LIST
 * observers asynchronously. isMusicLiked and indexOf match songs by id against the memory copy
 * only.
 */
package com.zenbedor.ui.music;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.MusicList;

/**
 * The songs the user liked: the user's own music list ("mylist"), kept in the music table
 * (listid 0). A change is told to OBSERVER_LIST.
 */
public class MusicLikeMgr {
    private static MusicLikeMgr inst;
    /**
     * Handed out by getLikeList, so callers holding it see the likes change when likeMusic edits
     * it.
     */
    private MusicList likelist = new MusicList();

    public static MusicLikeMgr getInst() {
        if (inst == null) inst = new MusicLikeMgr();
        return inst;
    }

    private MusicLikeMgr() {
        likelist.title = "我喜欢的";
        // musicid is read into item.id, the key that indexOf and the delete use; ORDER BY id DESC
        // puts the newest like first, the same place likeMusic inserts at.
        Cursor c = DatabaseCenter.getInstance().getReadableDatabase().rawQuery(
                "SELECT musicid, name, artist, url, thumb, dur FROM music WHERE listid = ? ORDER BY id DESC", new String[]{"0"});
        while (c.moveToNext()) {
            MusicItem item = new MusicItem();
            item.id = c.getInt(0);
            item.name = c.getString(1);
            item.artist = c.getString(2);
            item.url = c.getString(3);
            item.thumb = c.getString(4);
            item.duration = c.getInt(5);
            likelist.getMusicArr().add(item);
        }
        c.close();
    }

    public MusicList getLikeList() {
        return likelist;
    }

    public boolean isMusicLiked(MusicItem item) {
        // A null item counts as not liked; any item with a matching id counts, even a different
        // object.
        return item != null && indexOf(item) >= 0;
    }

    /** Likes the song, or takes the like back; returns whether it is liked now. */
    public boolean likeMusic(MusicItem item) {
        SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
        // item must not be null here, because indexOf reads item.id.
        int pos = indexOf(item);
        if (pos >= 0) {
            likelist.getMusicArr().remove(pos);
            db.delete("music", "listid = ? AND musicid = ?", new String[]{"0", "" + item.id});
        } else {
            likelist.getMusicArr().add(0, item);
            ContentValues cv = new ContentValues();
            cv.put("listid", 0);
            cv.put("musicid", item.id);
            // Null text fields are stored as empty strings, so a reload gives empty text rather
            // than null.
            cv.put("name", item.name == null ? "" : item.name);
            cv.put("artist", item.artist == null ? "" : item.artist);
            cv.put("url", item.url == null ? "" : item.url);
            cv.put("thumb", item.thumb == null ? "" : item.thumb);
            cv.put("des", "");
            cv.put("dur", item.duration);
            db.insert("music", null, cv);
        }
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
            @Override
            public void call() {
                ob.IListObserver_musiclistChange();
            }
        });
        // pos still holds the index found before the change, so a song that was absent (pos -1)
        // returns true.
        return pos < 0;
    }

    private int indexOf(MusicItem item) {
        for (int i = 0; i < likelist.getMusicArr().size(); i++) {
            if (likelist.getMusicArr().get(i).id == item.id) return i;
        }
        return -1;
    }
}
