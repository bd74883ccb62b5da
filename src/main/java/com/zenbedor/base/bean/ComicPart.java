package com.zenbedor.base.bean;

import java.io.Serializable;

/** One part (chapter) of a comic; index orders the parts. */
public class ComicPart implements Serializable {
    public int index;
}
