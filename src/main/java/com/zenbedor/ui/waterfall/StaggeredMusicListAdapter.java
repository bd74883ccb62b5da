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
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.MyMusicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Music rows: first the music lists (addMusiclist; a tapped list opens its songs), then the songs
 * with name and artist.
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

    /** A new first page: its songs replace all rows, the music lists too (addMusiclist adds the page's own). */
    public void addItemTop(List<MusicItem> datas) {
        m_listInfo.clear();
        m_musiclists.clear();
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

    /** The list position as an index among the songs, list and ad rows not counted. */
    public int getRealPos(int position) {
        return LocalADMgr.getInstance().getRealPos(m_listInfo, position - m_musiclists.size());
    }

    @Override
    public int getCount() {
        return m_musiclists.size() + m_listInfo.size();
    }

    /** A music list's row opens the list itself, so it is no song: null. */
    @Override
    public Object getItem(int pos) {
        return pos < m_musiclists.size() ? null : m_listInfo.get(pos - m_musiclists.size());
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int pos) {
        return pos < m_musiclists.size() ? 1 : 0;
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
        if (pos < m_musiclists.size()) {
            final MusicList ml = m_musiclists.get(pos);
            ((TextView) cvw.findViewById(R.id.titleview)).setText(ml.title);
            ((TextView) cvw.findViewById(R.id.contentview)).setText(ml.uname + " · " + ml.listnum + "首");
            m_imgWorker.loadImage("", ml.cover, (ImageView) cvw.findViewById(R.id.picview));
            cvw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentControl.getInstance().showMainFrag(MyMusicFragment.newInstance(ml), "MyMusicFragment");
                }
            });
            return cvw;
        }
        MusicItem item = (MusicItem) getItem(pos);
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
