/*
 * RequestUtils.parseComicJson fills it: comicList from the answer's "list", iTotalPage from
 * "totalpage", iTotalNum from "total".
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.ComicInfoBase;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of comics. */
public class ComicLibResponse implements Serializable {
    public ArrayList<ComicInfoBase> comicList = new ArrayList<ComicInfoBase>();
    public int iTotalPage;
    public int iTotalNum;
}
