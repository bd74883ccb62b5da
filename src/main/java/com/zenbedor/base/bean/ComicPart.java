package com.zenbedor.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One part (chapter) of a comic; index orders the parts, pages are the URLs of its pictures. */
public class ComicPart implements Serializable {
    public int index;
    public String name;
    public List<String> pages = new ArrayList<String>();
}
