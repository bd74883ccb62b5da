/*
 * Maps a known tab name to a normal and a selected drawable and sets a StateListDrawable built
 * from them. The view then draws the selected picture while it is in the selected state and the
 * normal one otherwise.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbedor.funvking.R;

/**
 * The app's image view. As a tab icon it shows the tab's picture, lit while the tab is selected.
 */
public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any name other than the five listed returns early and leaves the current image as it was.
     */
    public void setStatusImage(String tabName, Context context) {
        int normal, selected;
        if ("pic".equals(tabName)) {
            normal = R.drawable.tab_pic_n;
            selected = R.drawable.tab_pic_s;
        } else if ("comic".equals(tabName)) {
            normal = R.drawable.tab_comic_n;
            selected = R.drawable.tab_comic_s;
        } else if ("feed".equals(tabName)) {
            normal = R.drawable.tab_feed_n;
            selected = R.drawable.tab_feed_s;
        } else if ("novel".equals(tabName)) {
            normal = R.drawable.tab_novel_n;
            selected = R.drawable.tab_novel_s;
        } else if ("fav".equals(tabName)) {
            normal = R.drawable.tab_fav_n;
            selected = R.drawable.tab_fav_s;
        } else {
            return;
        }
        StateListDrawable d = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last, or the selected picture would never show.
        d.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(selected));
        d.addState(new int[]{}, context.getResources().getDrawable(normal));
        setImageDrawable(d);
    }
}
