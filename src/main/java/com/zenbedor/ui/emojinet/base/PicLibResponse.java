package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.PicItem;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of pictures; also carried in a Bundle ("picarr") to the picture preview. */
public class PicLibResponse implements Serializable {
    public ArrayList<PicItem> funnyPicList = new ArrayList<PicItem>();
    public int iTotalPage;
    public int iTotalNum;
}
