/*
 * Joins several adapters into one list, with a title row before each section. Positions are flat,
 * and locate maps a flat position back to a section and an index inside it, which getItem,
 * getItemViewType and getView all rely on. Title rows get view type 0 and rows of section i get
 * type i + 1, so recycled views never cross between sections or titles. As the list's scroll
 * listener it calls the delegate's LoadMore once scrolling stops with the last row on screen.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.funvking.R;

import java.util.ArrayList;

/**
 * One list of several sections, each a title row over the rows of its own adapter. As the list's
 * scroll listener it asks its delegate for more when the list comes to rest at its last row.
 */
public class SeparatedListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    public interface ListAdapterDelegate {
        void LoadMore();
    }

    Context mContext;
    ListAdapterDelegate mDelegate;
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<Adapter> sections = new ArrayList<Adapter>();

    public SeparatedListAdapter(Context context, ListAdapterDelegate delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    public Context getContext() {
        return mContext;
    }

    public void addSection(String title, Adapter adapter) {
        titles.add(title);
        sections.add(adapter);
    }

    /** New titles for the sections, in the order they were added. */
    public void setHeadTitle(ArrayList<String> headtitle) {
        // Extra new titles beyond the section count are ignored, and sections past the end of
        // headtitle keep their old title.
        for (int i = 0; i < headtitle.size() && i < titles.size(); i++) {
            titles.set(i, headtitle.get(i));
        }
    }

    @Override
    public int getCount() {
        int n = 0;
        // Each section counts its rows plus one for its title row; sections of 3 and 2 rows give
        // 7.
        for (Adapter a : sections)
            n += a.getCount() + 1;
        return n;
    }

    /** The section that holds position, and position within it (-1 for its title row). */
    private int[] locate(int position) {
        // Walks the sections, subtracting each one's size including its title. With sizes 4 and 3,
        // position 5 is past the first (5 >= 4), leaves 1, and falls in the second as {1, 0};
        // position 4 gives {1, -1}, the second title.
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            if (position < size)
                return new int[]{i, position - 1};
            position -= size;
        }
        // Positions at or past getCount() give null.
        return null;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        if (at == null)
            return null;
        return at[1] < 0 ? titles.get(at[0]) : sections.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return sections.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        // Out-of-range positions share type 0 with the titles, so the result always lies within
        // getViewTypeCount().
        return at == null || at[1] < 0 ? 0 : at[0] + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows have type 0, so they cannot be clicked.
        return getItemViewType(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        // locate returns null past the end, so position must be below getCount().
        if (at[1] >= 0)
            return sections.get(at[0]).getView(at[1], convertView, parent);
        // A convertView passed here is always a header view, because only title rows have type 0.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.list_header, null);
        ((TextView) convertView.findViewById(R.id.list_header_title)).setText(titles.get(at[0]));
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops and the last row is visible, so each stop at the bottom
        // gives one call.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1 && mDelegate != null)
            mDelegate.LoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
