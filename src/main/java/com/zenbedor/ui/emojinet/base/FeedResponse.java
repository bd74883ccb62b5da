package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.FollowItem;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of a feed list: FeedItem, or PicItem/VideoItem in mixed lists, by FollowItem.type. */
public class FeedResponse implements Serializable {
    public ArrayList<FollowItem> feedlist = new ArrayList<FollowItem>();
    public int iTotalPage;
    public int iTotalNum;
}
