package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.MessageInfo;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of messages (CommentInfo objects). */
public class MessageResponse implements Serializable {
    public ArrayList<MessageInfo> msglist = new ArrayList<MessageInfo>();
    /** No page after this one. */
    public boolean bover = true;
    public int iTotalPage;
    public int iTotalNum;
}
