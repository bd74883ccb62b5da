package com.zenbedor.mod.list;

import com.zenbedor.base.bean.NovelInfoItem;

import java.util.ArrayList;

/**
 * The novels read, oldest first. Smallest form (in memory); the novels part keeps it in v3_novel.
 */
public class NovelList extends ArrayList<NovelInfoItem> {
    public int indexOfEx(NovelInfoItem item) {
        for (int i = 0; i < size(); i++) {
            if (get(i).id == item.id)
                return i;
        }
        return -1;
    }

    public void setModify(NovelInfoItem item) {
        int index = indexOfEx(item);
        if (index != -1)
            set(index, item);
    }
}
