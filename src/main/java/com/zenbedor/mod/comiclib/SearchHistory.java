/*
 * Keeps recent search texts in memory, loaded once from the stored JSON list when the singleton is
 * built, and writes the whole list back after each change.
 */
package com.zenbedor.mod.comiclib;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search texts, newest first (at most 20), kept in ConfMgr section "search".
 */
public class SearchHistory {
    private static SearchHistory instance = new SearchHistory();
    private ArrayList<String> history = new ArrayList<String>();

    public static SearchHistory getInstance() {
        return instance;
    }

    private SearchHistory() {
        ArrayList<String> saved = JsonUtils.jsonToList(ConfMgr.getStringValue("search", "history", "[]"));
        // A stored value that yields no list leaves the history empty.
        if (saved != null)
            history = saved;
    }

    /** A copy: callers may add to it. */
    public List<String> getHistory() {
        return new ArrayList<String>(history);
    }

    public void addHistory(String key) {
        // Removing first moves a repeated text to the front instead of listing it twice: [a, b]
        // plus b gives [b, a].
        history.remove(key);
        history.add(0, key);
        while (history.size() > 20)
            history.remove(history.size() - 1);
        save();
    }

    public void clearHistory() {
        history.clear();
        save();
    }

    private void save() {
        ConfMgr.setStringValue("search", "history", JsonUtils.listToJson(history), false);
    }
}
