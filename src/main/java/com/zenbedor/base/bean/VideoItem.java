package com.zenbedor.base.bean;

/** A short video ("anim"). localvideo marks one that was saved on the device. */
public class VideoItem extends FollowItem {
    public int uid;
    public String uname;
    public String upic;
    public String url;
    public String thumb;
    public int width;
    public int height;
    public int prefer;
    public int commentnum;
    public String description;
    public long filesize;
    public boolean localvideo;

    public VideoItem() {
        type = 2;
    }
}
