/*
 * Holds the video items in one list and draws each as a cell with the thumbnail, the description
 * as title and the uploader's name beneath it.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.funvking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Video cells: thumbnail and description.
 */
public class StaggeredAnimAdapter extends BaseAdapter {
    /**
     * Single source for count, items and cells; pages come in through addItemTop and addItemLast.
     */
    private ArrayList<VideoItem> m_listInfo = new ArrayList<VideoItem>();
    ImageWorker m_imgWorker;

    public StaggeredAnimAdapter(Activity context) {
        // Thumbnails are decoded at no less than 400 x 400.
        m_imgWorker = new ImageWorker(context, 400, 400);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    public void addItemTop(List<VideoItem> datas) {
        // A first page replaces all rows, so a refresh never keeps old videos.
        m_listInfo.clear();
        m_listInfo.addAll(datas);
    }

    public void addItemLast(List<VideoItem> datas) {
        m_listInfo.addAll(datas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

    /** The list position as a 1-based index among the videos, ad cells not counted. */
    public int getRealPos(int position) {
        // The position is shifted by one before the ad manager maps it, making the result 1-based.
        return LocalADMgr.getInstance().getRealPos(m_listInfo, position + 1);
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
        VideoItem item = m_listInfo.get(pos);
        ((TextView) cvw.findViewById(R.id.titleview)).setText(item.description);
        ((TextView) cvw.findViewById(R.id.contentview)).setText(item.uname);
        // The empty key makes the thumbnail url the cache key.
        m_imgWorker.loadImage("", item.thumb, (ImageView) cvw.findViewById(R.id.picview));
        return cvw;
    }
}
