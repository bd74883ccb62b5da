package com.zenbedor.base.bean;

import java.io.Serializable;

/**
 * Base of every list item. A list may hold ad rows: an item whose feedad is set (a FeedAD) stands for
 * an ad, not for content. LocalADMgr creates such rows by reflection, so each subclass keeps a public
 * no-arg constructor. The ad is not serialized with the item.
 */
public class CommonItem implements Serializable {
    public transient Object feedad;

    public CommonItem() {
    }
}
