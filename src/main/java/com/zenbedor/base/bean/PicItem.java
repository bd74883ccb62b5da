package com.zenbedor.base.bean;

/**
 * An uploaded picture. childnum is the number of pictures of a multi-picture upload; stat is the
 * review state; path is the local copy once saved.
 */
public class PicItem extends FollowItem {
    public int userid;
    public String username;
    public String userpic;
    public String url;
    public int width;
    public int height;
    public String tags;
    public int prefer;
    public int commentnum;
    public int childnum;
    public int stat;
    public String uploadtime;
    public String usercontent;
    public String path;

    public PicItem() {
        type = 1;
    }

    public boolean isgif() {
        return url != null && url.toLowerCase().endsWith(".gif");
    }
}
