package com.zenbedor.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed post. feedtype 0 chat, 1 original (article), 2 collection; parentid is the collection it
 * belongs to (0 none). tags is "title##tag". bbrief means content is an excerpt and the whole text is
 * fetched into detailcontent.
 */
public class FeedItem extends FollowItem {
    public int uid;
    public String uname;
    public String upic;
    public String content;
    public String detailcontent;
    public String pubtime;
    public int prefer;
    public int commentnum;
    public int readnum;
    public List<FeedPic> arrpics = new ArrayList<FeedPic>();
    public boolean bbrief;
    public int feedtype;
    public int parentid;
    public String tags;

    public FeedItem() {
        type = 0;
    }
}
