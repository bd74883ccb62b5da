package com.zenbedor.base.bean;

import java.io.Serializable;

/** One picture of a feed or a comment: the full picture and its thumbnail. */
public class FeedPic implements Serializable {
    public int id;
    public String url;
    public String thumb;
}
