/*
 * RequestUtils.parseNovelJson fills it: dataList from the answer's "list", iTotalPage from
 * "totalpage", iTotalNum from "total".
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.NovelInfoItem;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of novels. */
public class NovelLibResponse implements Serializable {
    public ArrayList<NovelInfoItem> dataList = new ArrayList<NovelInfoItem>();
    public int iTotalPage;
    public int iTotalNum;
}
