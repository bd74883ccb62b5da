package com.zenbedor.base.bean;

/** A song or audio drama episode; duration in seconds. */
public class MusicItem extends CommonItem {
    public int id;
    public String name;
    public String artist;
    public String url;
    public String thumb;
    public int duration;
}
