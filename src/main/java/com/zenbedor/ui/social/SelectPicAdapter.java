/*
 * Backs a grid of picked image paths in which one sentinel string stands for the add-image tile.
 * The list starts with only the sentinel. getView draws the add drawable for it and, for each real
 * path, a thumbnail with a visible delete button. The shared delete listener removes the tagged
 * path and appends the sentinel again if it is gone. Each tile is sized to a third of the usable
 * screen width.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

//图片选择的adapter
public class SelectPicAdapter extends BaseAdapter {
    /**
     * Sentinel entry that the list and the view tags use to mark the add tile instead of a file
     * path.
     */
    final String ADD_IMAGE_PATH_SAMPLE = "add_image_path_sample";
    GridView rootview;

    public SelectPicAdapter(Context context, GridView rootview) {
        m_imgWorker = new ImageWorker(context, 400, 400);
        this.rootview = rootview;
        m_listInfo.add(ADD_IMAGE_PATH_SAMPLE);
    }

    ArrayList<String> m_listInfo = new ArrayList<>();//图片集合的地址，是大图的地址
    ImageWorker m_imgWorker;

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listInfo.get(position);
    }

    /**
     * Returns the backing list itself, including the sentinel while it is present.
     */
    public ArrayList<String> getDataSource() {
        return m_listInfo;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position; items are told apart by their path strings, not by ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String entry = m_listInfo.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.feed_select_pic_item,
                    null);
        }
        ImageView image = (ImageView) convertView.findViewById(com.dl7.player.R.id.image);
        View deleteView = convertView.findViewById(R.id.deletebtn);
        // Recycled views get both tag and delete visibility reset in each branch, so a reused cell
        // never shows stale state.
        if (ADD_IMAGE_PATH_SAMPLE.equals(entry)) {
            image.setImageResource(R.drawable.feedaddimage);
            deleteView.setVisibility(View.INVISIBLE);
            image.setTag(ADD_IMAGE_PATH_SAMPLE);

        } else {
            image.setTag(entry);
            m_imgWorker.loadImage(entry, entry, image);
            deleteView.setVisibility(View.VISIBLE);
        }
        adjustImageSize(image);
        // The listener reads this tag; the sentinel's tag makes onClick return early even though
        // its button is invisible.
        deleteView.setTag(entry);
        deleteView.setOnClickListener(onclick);
        return convertView;
    }

    /**
     * Three columns inside 10dp side margins with two 4dp gaps; if dip2px gives 30 and 12 on a
     * 1080-pixel screen, (1020-24)/3 = 332 pixels square, and a width of 0 falls back to 1024.
     */
    void adjustImageSize(ImageView image) {

        int screen_width = DeviceInfo.WIDTH == 0 ? 1024 : DeviceInfo.WIDTH;

        int width = screen_width - ScreenUtility.dip2px(10) * 2;
        int itemspace = ScreenUtility.dip2px(4);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image
                .getLayoutParams();
        params.width = (width - itemspace * 2) / 3;
        params.height = params.width;
        image.setLayoutParams(params);
    }

    /**
     * Replaces the whole list; the sentinel comes back only if lstvideo contains it.
     */
    public void addItemTop(List<String> lstvideo) {
        clearAll();
        m_listInfo.addAll(lstvideo);
        notifyDataSetChanged();

    }


    public void clearAll() {
        m_listInfo.clear();
        notifyDataSetChanged();
    }


    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String key = (String) v.getTag();
            if (ADD_IMAGE_PATH_SAMPLE.equals(key))
                return;
            // Removes the first entry equal to the tagged path.
            m_listInfo.remove(key);
            // Keeps the add tile available after a deletion, appended at the end.
            if (!m_listInfo.contains(ADD_IMAGE_PATH_SAMPLE))
                m_listInfo.add(ADD_IMAGE_PATH_SAMPLE);
            notifyDataSetChanged();
        }
    };
}
