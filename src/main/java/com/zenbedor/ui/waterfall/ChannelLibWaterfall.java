/*
 * Shows picture channels in a grid: createView binds the grid to this adapter and sends one
 * PIC_CHANNEL request, and its reply replaces the channel list and redraws the grid. Tapping a
 * cell passes that channel's name to the search delegate, if one is set. destroy detaches this
 * object from the dispatcher, and a reply that still arrives is dropped because m_dispatcher is
 * then null.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.search.SearchDelegate;

import java.util.ArrayList;

/**
 * The channel panel: a grid of picture channels (PIC_CHANNEL); picking one searches its name.
 */
public class ChannelLibWaterfall extends BaseAdapter implements GaoINet.Delegate {
    RequestDispatcher m_dispatcher;
    SearchDelegate delegate;
    ImageWorker m_imgWorker;
    /**
     * Backs the count, the cells and the click handler, so grid position i is always index i here.
     */
    ArrayList<PicChannelItem> m_listInfo = new ArrayList<PicChannelItem>();

    public void createView(View root) {
        // Pictures are decoded at no less than the size needed for a 200 x 200 cell.
        m_imgWorker = new ImageWorker(root.getContext(), 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
        GridView grid = (GridView) root.findViewById(R.id.gridview);
        grid.setAdapter(this);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no delegate set, a tap does nothing.
                if (delegate != null) {
                    delegate.search(m_listInfo.get(position).name);
                }
            }
        });
        // createView starts the load itself with the empty key; no pull gesture is needed for the
        // channels to appear.
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PIC_CHANNEL, "", this);
        m_dispatcher.refresh(false);
    }

    public void setDelegate(SearchDelegate dele) {
        delegate = dele;
    }

    public void destroy() {
        if (m_dispatcher != null)
            m_dispatcher.setDelegate(null);
        m_dispatcher = null;
    }

    @Override
    public void onGaoNetResponseComplete(String strData) {
        // An empty or failed reply keeps the channels already shown.
        if (m_dispatcher == null || TextUtils.isEmpty(strData))
            return;
        // Each reply replaces the whole list, so a repeated reply never duplicates channels.
        m_listInfo.clear();
        m_listInfo.addAll(RequestUtils.parsePicChannelJson(strData));
        notifyDataSetChanged();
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
            cvw = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false);
        }
        PicChannelItem item = m_listInfo.get(pos);
        ((TextView) cvw.findViewById(R.id.titleview)).setText(item.name);
        // The url is both the cache key and the source, so cells showing the same picture share
        // one cached bitmap.
        m_imgWorker.loadImage(item.url, item.url, (ImageView) cvw.findViewById(R.id.picview));
        return cvw;
    }
}
