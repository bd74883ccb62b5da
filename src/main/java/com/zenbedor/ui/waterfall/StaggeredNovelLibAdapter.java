/*
 * Serves a list of novel rows built from two lists: the main list, which callers replace or
 * extend, and a history of up to three recently read novels, newest first. Outside local mode, and
 * only while the history is not empty, positions begin with a header row whose item is null, then
 * the history rows, then the main list. headCount turns a list position into an index in the right
 * list. getView marks member titles and shows either a download percentage or a read percentage.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.NovelList;

import java.util.ArrayList;
import java.util.List;

/**
 * Novel rows: title and read progress or download progress. In the library the last novels read
 * come first, under a "reading history" row whose item is null; the local list shows only itself.
 */
public class StaggeredNovelLibAdapter extends BaseAdapter {
    /**
     * Cap on history rows: addRecentRead inserts at the front and then drops index RECENT_MAX, so
     * the history never holds more than three.
     */
    private static final int RECENT_MAX = 3;
    private ArrayList<NovelInfoItem> m_listInfo = new ArrayList<NovelInfoItem>();
    private ArrayList<NovelInfoItem> m_recent = new ArrayList<NovelInfoItem>();
    /**
     * When set, headCount is 0 and the history is hidden, though addRecentRead still keeps filling
     * m_recent.
     */
    public boolean isLocal;

    public StaggeredNovelLibAdapter(Context context) {
    }

    public void addItemTop(List<NovelInfoItem> datas) {
        m_listInfo.clear();
        m_listInfo.addAll(datas);
    }

    public void addItemLast(List<NovelInfoItem> datas) {
        m_listInfo.addAll(datas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

    /** The novel read last goes to the top of the history rows, which keep the last three. */
    public void addRecentRead(NovelInfoItem item) {
        // Any entry with the same id is taken out before the new item is inserted, so a novel
        // appears once. Example: [A,B,C] and B read again gives [A,C], then [B,A,C]; a new D gives
        // [D,A,B,C], then the trim leaves [D,A,B].
        for (int i = 0; i < m_recent.size(); i++) {
            if (m_recent.get(i).id == item.id) {
                m_recent.remove(i);
                break;
            }
        }
        m_recent.add(0, item);
        if (m_recent.size() > RECENT_MAX)
            m_recent.remove(RECENT_MAX);
        notifyDataSetChanged();
    }

    public void addList(NovelList list) {
        m_listInfo.clear();
        for (int i = 0; i < list.size(); i++)
            m_listInfo.add(list.get(i));
    }

    private int headCount() {
        // Header plus history rows. With two history novels this is 3: position 0 is the header,
        // positions 1 and 2 are history, and position 3 is main-list index 0.
        return isLocal || m_recent.isEmpty() ? 0 : m_recent.size() + 1;
    }

    @Override
    public int getCount() {
        return headCount() + m_listInfo.size();
    }

    @Override
    public Object getItem(int pos) {
        int head = headCount();
        if (pos >= head)
            return m_listInfo.get(pos - head);
        // Below the head, position 0 is the header (null), and position p maps to history index
        // p-1.
        return pos == 0 ? null : m_recent.get(pos - 1);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View cvw, ViewGroup parent) {
        if (cvw == null) {
            // A recycled row is reused as is; every branch below resets both texts, so no stale
            // text carries over.
            cvw = View.inflate(parent.getContext(), R.layout.list_item, null);
        }
        NovelInfoItem item = (NovelInfoItem) getItem(pos);
        TextView title = (TextView) cvw.findViewById(R.id.titleview);
        TextView content = (TextView) cvw.findViewById(R.id.contentview);
        // Only the header row has a null item.
        if (item == null) {
            title.setText("阅读历史");
            content.setText("最近读过的小说");
            return cvw;
        }
        title.setText(item.bvip ? item.title + "（会员）" : item.title);
        // A download shows downsize*100/filesize in long arithmetic, so the product cannot
        // overflow int. Example: 512 of 2048 gives 25%. A filesize of 0 shows the text with no
        // percentage and avoids dividing by zero. Otherwise a read position of 0 leaves the line
        // empty.
        if (item.isDowning)
            content.setText(item.filesize > 0 ? "缓冲中 " + item.downsize * 100L / item.filesize + "%" : "缓冲中");
        else
            content.setText(item.readpos > 0 ? "已读 " + (int) item.getReadPercent() + "%" : "");
        return cvw;
    }
}
