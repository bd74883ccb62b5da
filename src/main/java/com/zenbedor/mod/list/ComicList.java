/*
 * Holds one comic list in memory, newest first, mirrored as one table row per comic keyed by
 * listid and comicid. add, remove, clear and comicInfoBeModify change memory and table together,
 * then each asks MessageManager to notify OBSERVER_LIST observers with this list. load, called
 * once by ListMgr, reads the rows back ordered by id descending.
 */
package com.zenbedor.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IListObserver;

import java.util.ArrayList;

/**
 * 一种漫画列表: kept in the v3_comic table (listid = the list type), every change told to
 * OBSERVER_LIST.
 */
public class ComicList {
	/**
	 * Its ordinal is the listid stored in every row, which is how this list finds its own rows.
	 */
	ListType type;
	ArrayList<ComicInfoBase> items = new ArrayList<ComicInfoBase>();

	public ComicList(ListType t) {
		type = t;
	}

	public ListType getType() {
		return type;
	}

	public int size() {
		return items.size();
	}

	public ComicInfoBase get(int index) {
		return items.get(index);
	}

	/** The position of the comic with the same rid, -1 when none. */
	public int indexOfEx(ComicInfoBase comic) {
		for (int i = 0; i < items.size(); i++) {
			// Two comics are the same when their rid strings are equal.
			if (items.get(i).rid.equals(comic.rid))
				return i;
		}
		return -1;
	}

	public void add(ComicInfoBase comic) {
		// No duplicate check here; LocalComicMgr looks up indexOfEx before adding.
		items.add(0, comic);
		db().insert(DatabaseCenter.COMIC_TABLE, null, values(comic));
		notifyChange();
	}

	public void remove(int index) {
		ComicInfoBase comic = items.remove(index);
		db().delete(DatabaseCenter.COMIC_TABLE, "listid=? AND comicid=?", new String[]{"" + type.ordinal(), comic.rid});
		notifyChange();
	}

	public void clear() {
		items.clear();
		db().delete(DatabaseCenter.COMIC_TABLE, "listid=?", new String[]{"" + type.ordinal()});
		notifyChange();
	}

	/** Saves the changed comic. */
	public void comicInfoBeModify(ComicInfoBase comic) {
		// Every column is rewritten from values, so columns not held in ComicInfoBase are reset to
		// empty on each update.
		db().update(DatabaseCenter.COMIC_TABLE, values(comic), "listid=? AND comicid=?", new String[]{"" + type.ordinal(), comic.rid});
		notifyChange();
	}

	void load() {
		Cursor c = db().query(DatabaseCenter.COMIC_TABLE, new String[]{"comicid", "name", "thumbnail", "cartoonist",
				"updatetime", "intro", "end", "restore", "score", "source", "recentpart", "needupdate"},
				"listid=?", new String[]{"" + type.ordinal()}, null, null, "id DESC");
		try {
			while (c.moveToNext()) {
				ComicInfoBase comic = new ComicInfoBase();
				comic.rid = c.getString(0);
				comic.name = c.getString(1);
				comic.thumbnailImg = c.getString(2);
				comic.cartoonist = c.getString(3);
				comic.updateTime = c.getString(4);
				comic.intro = c.getString(5);
				comic.bEnd = c.getInt(6) != 0;
				comic.bRestore = c.getInt(7) != 0;
				// Score is stored as an integer in tenths: 8.65 is saved as Math.round(86.5) = 87
				// and read back as 8.7.
				comic.score = c.getInt(8) / 10.0;
				comic.source = c.getString(9);
				comic.recentPart = c.getString(10);
				comic.bUpdate = c.getInt(11) != 0;
				items.add(comic);
			}
		} finally {
			c.close();
		}
	}

	private ContentValues values(ComicInfoBase comic) {
		ContentValues cv = new ContentValues();
		cv.put("comicid", comic.rid);
		cv.put("listid", type.ordinal());
		cv.put("name", text(comic.name));
		cv.put("thumbnail", text(comic.thumbnailImg));
		cv.put("cartoonist", text(comic.cartoonist));
		cv.put("updatetime", text(comic.updateTime));
		// nextupdatetime, lastreadpart and partinfo are always written empty, on insert and update
		// alike.
		cv.put("nextupdatetime", "");
		cv.put("intro", text(comic.intro));
		cv.put("end", comic.bEnd ? 1 : 0);
		cv.put("restore", comic.bRestore ? 1 : 0);
		cv.put("score", (int) Math.round(comic.score * 10));
		cv.put("source", text(comic.source));
		cv.put("recentpart", text(comic.recentPart));
		cv.put("lastreadpart", "");
		cv.put("needupdate", comic.bUpdate ? 1 : 0);
		cv.put("partinfo", "");
		return cv;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static SQLiteDatabase db() {
		return DatabaseCenter.getInstance().getWritableDatabase();
	}

	private void notifyChange() {
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
			@Override
			public void call() {
				// Each observer receives this whole list, not the single comic that changed.
				ob.IListObserver_updateComic(ComicList.this);
			}
		});
	}
}
