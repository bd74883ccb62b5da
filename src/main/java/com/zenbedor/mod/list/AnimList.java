package com.zenbedor.mod.list;

import com.zenbedor.base.bean.VideoItem;

import java.util.ArrayList;

/**
 * The liked videos. Smallest form (in memory); the video part keeps it on the device.
 */
public class AnimList extends ArrayList<VideoItem> {
    public int indexOfEx(VideoItem item) {
        for (int i = 0; i < size(); i++) {
            if (get(i).id == item.id)
                return i;
        }
        return -1;
    }
}
