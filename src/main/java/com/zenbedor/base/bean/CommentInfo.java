package com.zenbedor.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment: rid is the comment's id, cid the id of the commented content, uid the writer (as text).
 * A reply carries the replied comment's writer and text. As a message it also has its msgid.
 */
public class CommentInfo extends MessageInfo {
    public String rid;
    public String uid;
    public String username;
    public String userface;
    public String content;
    public String commenttime;
    public int favnum;
    public List<FeedPic> arrpics = new ArrayList<FeedPic>();
    public int replyuid;
    public String replyusername;
    public String replycontent;
    public int cid;
}
