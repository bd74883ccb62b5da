package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.music.MusicLikeMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Music rows: name and artist. Smallest form; the music part completes it.
 */
public class StaggeredMusicListAdapter extends BaseAdapter {
    private ArrayList<MusicItem> m_listInfo = new ArrayList<MusicItem>();
    private ArrayList<MusicList> m_musiclists = new ArrayList<MusicList>();
    ImageWorker m_imgWorker;
    MusicList m_fromlist;
    boolean m_bdelete = false;

    public StaggeredMusicListAdapter(Activity context) {
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    public void addItemTop(List<MusicItem> datas) {
        m_listInfo.clear();
        m_listInfo.addAll(datas);
    }

    public void addItemLast(List<MusicItem> datas) {
        m_listInfo.addAll(datas);
    }

    public void addMusiclist(List<MusicList> lists) {
        m_musiclists.clear();
        m_musiclists.addAll(lists);
    }

    public void setFromMusicList(MusicList list) {
        m_fromlist = list;
    }

    /** The user's own list: each row gets a delete button that takes the song out of the list. */
    public void setDeleteEnable() {
        m_bdelete = true;
    }

    public ImageWorker getImageWorker() {
        return m_imgWorker;
    }

    public ArrayList<MusicItem> getMusicArr() {
        return m_listInfo;
    }

    /** The list position as an index among the songs, ad rows not counted. */
    public int getRealPos(int position) {
        return LocalADMgr.getInstance().getRealPos(m_listInfo, position);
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
        MusicItem item = m_listInfo.get(pos);
        ((TextView) cvw.findViewById(R.id.titleview)).setText(item.name);
        ((TextView) cvw.findViewById(R.id.contentview)).setText(item.artist);
        m_imgWorker.loadImage("", item.thumb, (ImageView) cvw.findViewById(R.id.picview));
        View del = cvw.findViewById(R.id.delbtn);
        del.setVisibility(m_bdelete ? View.VISIBLE : View.GONE);
        del.setTag(item);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicItem mi = (MusicItem) v.getTag();
                m_listInfo.remove(mi);
                if (m_fromlist == MusicLikeMgr.getInst().getLikeList()) {
                    MusicLikeMgr.getInst().likeMusic(mi);
                }
                notifyDataSetChanged();
            }
        });
        return cvw;
    }
}
