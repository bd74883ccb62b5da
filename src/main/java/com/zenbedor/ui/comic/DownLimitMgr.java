package com.zenbedor.ui.comic;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.KwDate;

/**
 * Counts the comics sent to download today (appconfig "downcomic", the day in "downdate").
 */
public class DownLimitMgr {
    private static DownLimitMgr _inst = new DownLimitMgr();

    public static DownLimitMgr getInst() {
        return _inst;
    }

    public void addDownBook(String rid) {
        String today = new KwDate().toDateString();
        String books = "";
        if (today.equals(ConfMgr.getStringValue(ConfDef.SEC_APP, ConfDef.KEY_DOWN_DATE, ""))) {
            books = ConfMgr.getStringValue(ConfDef.SEC_APP, ConfDef.KEY_DOWN_COMIC, "");
        }
        if (("," + books + ",").contains("," + rid + ","))
            return;
        books = books.length() == 0 ? rid : books + "," + rid;
        ConfMgr.setStringValue(ConfDef.SEC_APP, ConfDef.KEY_DOWN_DATE, today, false);
        ConfMgr.setStringValue(ConfDef.SEC_APP, ConfDef.KEY_DOWN_COMIC, books, false);
    }

}
