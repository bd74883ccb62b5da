package com.zenbedor.ui.comic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.base.PicLibResponse;

import java.util.HashSet;
import java.util.List;

/**
 * The parts of a comic page (a section of its SeparatedListAdapter). A tap reads the part; in edit
 * mode a tap selects it for download instead. The part read last and the downloaded parts are
 * marked.
 */
public class ComicPartListAdapter extends BaseAdapter {
    SeparatedListAdapter rootAdapter;
    ComicInfoBase comicInfo;
    boolean bEditable = false;
    HashSet<ComicPart> downPart = new HashSet<ComicPart>();
    int curReadIndex = -1;

    public ComicPartListAdapter(SeparatedListAdapter rootAdapter) {
        this.rootAdapter = rootAdapter;
    }

    public void setComicInfo(ComicInfoBase comicInfo) {
        this.comicInfo = comicInfo;
        refreshReadPart();
    }

    private List<ComicPart> parts() {
        return comicInfo.arrComicParts;
    }

    /** Opens the part's pages in the picture viewer (the downloaded copy when there is one). */
    public void readPart(ComicPart part) {
        CurrentReadPartMgr.getInst().setCurReadIndex(comicInfo.rid, parts().indexOf(part));
        ComicList history = ModMgr.getListMgr().getList(ListType.LIST_HISTORY);
        if (history.indexOfEx(comicInfo) == -1)
            history.add(comicInfo);
        refreshReadPart();
        refresh();
        List<String> pages = ModMgr.getLocalComicMgr().getPartPages(comicInfo.rid, part);
        PicLibResponse res = new PicLibResponse();
        for (String url : pages) {
            PicItem item = new PicItem();
            item.url = url;
            item.usercontent = comicInfo.name + " " + part.name;
            res.funnyPicList.add(item);
        }
        if (res.funnyPicList.isEmpty())
            return;
        res.iTotalPage = 1;
        res.iTotalNum = res.funnyPicList.size();
        Bundle bundle = new Bundle();
        bundle.putSerializable("picarr", res);
        bundle.putSerializable("pos", 1);
        bundle.putSerializable("source", "comic");
        Intent intent = new Intent(MainActivity.getInstance(), PicPreviewActivity.class);
        intent.putExtra("pic", bundle);
        MainActivity.getInstance().startActivity(intent);
    }

    public void refreshReadPart() {
        curReadIndex = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
    }

    public void selectAll() {
        downPart.addAll(parts());
        refresh();
    }

    public void selectReverse() {
        for (ComicPart part : parts()) {
            if (!downPart.remove(part))
                downPart.add(part);
        }
        refresh();
    }

    public HashSet<ComicPart> getDownPart() {
        return downPart;
    }

    public void setEditable(boolean editable) {
        bEditable = editable;
        downPart.clear();
        refresh();
    }

    public void refresh() {
        rootAdapter.notifyDataSetChanged();
    }

    public void attachMsg() {
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
    }

    public void detachMsg() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
    }

    private ListObserver listob = new ListObserver() {
        @Override
        public void IListObserver_updateComic(ComicList list) {
            refresh();
        }
    };

    @Override
    public int getCount() {
        return comicInfo == null ? 0 : parts().size();
    }

    @Override
    public Object getItem(int position) {
        return parts().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.comic_part_item, null);
        final ComicPart part = parts().get(position);
        ((TextView) convertView.findViewById(R.id.part_name)).setText(part.name);
        String state = "";
        if (bEditable) {
            state = downPart.contains(part) ? "已选" : "未选";
        } else if (ModMgr.getLocalComicMgr().isPartDown(comicInfo.rid, part)) {
            state = "已下载";
        }
        if (!bEditable && position == curReadIndex)
            state = "上次看到 " + state;
        ((TextView) convertView.findViewById(R.id.part_state)).setText(state);
        convertView.setSelected(position == curReadIndex);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bEditable) {
                    readPart(part);
                } else {
                    if (!downPart.remove(part))
                        downPart.add(part);
                    refresh();
                }
            }
        });
        return convertView;
    }
}
