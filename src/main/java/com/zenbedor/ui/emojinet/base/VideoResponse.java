/*
 * RequestUtils.parseAnimJson fills it: videoList from the answer's "list", iTotalPage from
 * "totalpage", iTotalNum from "total".
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.VideoItem;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of videos. */
public class VideoResponse implements Serializable {
    public ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
    public int iTotalPage;
    public int iTotalNum;
}
