package com.zenbedor.base.bean;

/** A message to the user; msgid grows with each new message; msgtype 0|1|2: on the user's feed/pic/video. */
public class MessageInfo extends CommonItem {
    public int msgid;
    public int msgtype;
}
