package com.zenbedor.ui.comic;

import java.util.List;

/**
 * Tab host for the comic section (the "comic" tab of MainController). Its list is the comic home
 * page, the hot comics.
 */
public class ComicIndicatorFragment extends IndicatorFragment {
    public static final String Tag = "ComicIndicatorFragment";

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(0, "热门", "comichotv", HomePageFragment.class));
        return 0;
    }
}
