package com.zenbedor.base.bean;

/**
 * An item of a mixed content list: type 0 feed (FeedItem), 1 picture (PicItem), 2 video (VideoItem),
 * -1 deleted.
 */
public class FollowItem extends CommonItem {
    public int id;
    public int type;
}
