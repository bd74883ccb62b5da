package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.funvking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Novel rows: title and read progress. Smallest form; the novels part completes it.
 */
public class StaggeredNovelLibAdapter extends BaseAdapter {
    private ArrayList<NovelInfoItem> m_listInfo = new ArrayList<NovelInfoItem>();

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

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int pos) {
        return m_listInfo.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View cvw, ViewGroup parent) {
        if (cvw == null) {
            cvw = View.inflate(parent.getContext(), R.layout.list_item, null);
        }
        NovelInfoItem item = m_listInfo.get(pos);
        ((TextView) cvw.findViewById(R.id.titleview)).setText(item.title);
        ((TextView) cvw.findViewById(R.id.contentview)).setText(item.readpos > 0 ? (int) (item.getReadPercent() * 100) + "%" : "");
        return cvw;
    }
}
