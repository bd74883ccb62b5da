/*
 * parseCommentJson and parseFeedCommentJson fill it: commentList from "list", iTotalPage from
 * "totalpage", iTotalNum from "total".
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.CommentInfo;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of comments. */
public class CommentResponse implements Serializable {
    public ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
    public int iTotalPage;
    public int iTotalNum;
}
