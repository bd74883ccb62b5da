package com.zenbedor.ui.comic;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;

/**
 * The part last read of each comic, kept on the device: its position in the comic's part list,
 * under the comic's rid in the "readpart" section.
 */
public class CurrentReadPartMgr {
    private static CurrentReadPartMgr _inst = new CurrentReadPartMgr();

    public static CurrentReadPartMgr getInst() {
        return _inst;
    }

    /** -1 when no part of the comic was read. */
    public int getCurReadIndex(String rid) {
        return ConfMgr.getIntValue(ConfDef.SEC_READPART, rid, -1);
    }

    public void setCurReadIndex(String rid, int index) {
        ConfMgr.setIntValue(ConfDef.SEC_READPART, rid, index, false);
    }
}
