package com.zenbedor.base.bean;

import java.io.Serializable;

/** A picture channel: name is the tag it searches, url its cover. */
public class PicChannelItem implements Serializable {
    public int id;
    public String name;
    public String url;
}
