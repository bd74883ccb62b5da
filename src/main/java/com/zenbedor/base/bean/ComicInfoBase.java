package com.zenbedor.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A comic and its parts. bUpdate marks new parts since the last visit, bRestore a comic kept in the
 * user's list, recentPart the newest part known.
 */
public class ComicInfoBase extends CommonItem {
    public String rid;
    public String name;
    public String thumbnailImg;
    public String cartoonist;
    public String source;
    public String updateTime;
    public String intro;
    public double score;
    public int scoreNum;
    public boolean bEnd;
    public boolean bUpdate;
    public boolean bRestore;
    public String recentPart;
    public List<ComicPart> arrComicParts = new ArrayList<ComicPart>();
}
