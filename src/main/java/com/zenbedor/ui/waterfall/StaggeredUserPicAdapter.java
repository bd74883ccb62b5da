/*
 * Shows picture cells in a two-column waterfall backed by one list that holds both pictures and
 * ads. After each append, LocalADMgr inserts ad PicItems that carry a feedad into that list.
 * addAds is the hook a subclass overrides to choose the ad placement. getRealPos maps a list
 * position back to a picture count with the ads skipped. getView binds either an ad or a picture
 * and sizes the image from the stored width and height.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.funvking.R;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture cells of a two-column waterfall, with feed ads put between them. A cell's height follows
 * the picture's aspect ratio.
 */
public class StaggeredUserPicAdapter extends BaseAdapter {
    /**
     * Protected so subclasses' addAds can insert into it. Ad entries sit in it as PicItems with
     * feedad set.
     */
    protected ArrayList<PicItem> m_listInfo = new ArrayList<PicItem>();
    Context mcontext;
    /**
     * A single loader serves every cell and shows the loading drawable until the picture arrives.
     */
    ImageWorker m_imgWorker;
    boolean bzone = false;

    public StaggeredUserPicAdapter(Context context) {
        mcontext = context;
        m_imgWorker = new ImageWorker(context, 400, 400);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    /**
     * In zone mode (a user's own page) a cell shows the upload time instead of the user name.
     */
    public void setzone(boolean bflag) {
        bzone = bflag;
    }

    /** Replaces the content. */
    public void addItemTop(List<PicItem> datas) {
        // Clearing first lets the ad insertion run over a fresh list, not over the old items.
        clearAll();
        addItemLast(datas);
    }

    public void addItemLast(List<PicItem> datas) {
        m_listInfo.addAll(datas);
        // Runs after every append and is passed the whole list, not only the new items.
        addAds();
    }

    protected void addAds() {
        if (LocalADMgr.getInstance().showFutuFeedAd()) {
            LocalADMgr.getInstance().addWaterfallFeedToList(m_listInfo, PicItem.class, LocalADMgr.getInstance().getPicFeedAdInter());
        }
    }

    public void clearAll() {
        m_listInfo.clear();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The list position as a 1-based index among the pictures, ad cells not counted.
     */
    public int getRealPos(int position) {
        // The 0-based list position is made 1-based before LocalADMgr counts the pictures up to
        // it.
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
            cvw = LayoutInflater.from(mcontext).inflate(R.layout.userpic_item, parent, false);
        }
        PicItem item = m_listInfo.get(pos);
        ImageView picview = (ImageView) cvw.findViewById(R.id.picview);
        TextView username = (TextView) cvw.findViewById(R.id.username);
        TextView flowernum = (TextView) cvw.findViewById(R.id.flowernum);
        String url = item.url;
        int w = item.width, h = item.height;
        // An ad cell takes its image url and title from the ad and leaves the count blank. It also
        // reports itself shown, tagged FEEDLIB, each time it is bound.
        if (item.feedad != null) {
            FeedAD ad = (FeedAD) item.feedad;
            ad.source = UmengEventTracker.FEEDLIB;
            ad.onShow((ViewGroup) cvw, cvw);
            url = ad.getImgUrl();
            username.setText(ad.getTitle());
            flowernum.setText("");
        } else {
            // Zone mode shows the upload time where other pages show the uploader's name.
            username.setText(bzone ? item.uploadtime : item.username);
            flowernum.setText("" + item.prefer);
        }
        // A column is half the screen width. When DeviceInfo.WIDTH is unset (0 or less), 240 is
        // used.
        int colwidth = DeviceInfo.WIDTH > 0 ? DeviceInfo.WIDTH / 2 : 240;
        ViewGroup.LayoutParams lp = picview.getLayoutParams();
        // Height follows the aspect ratio, capped at three column widths, and a missing size gives
        // a square. Example: with colwidth 540, an 800x1200 picture gets 810; a 100x1000 picture
        // would get 5400 but is capped at 1620.
        lp.height = (w > 0 && h > 0) ? Math.min(colwidth * h / w, colwidth * 3) : colwidth;
        picview.setLayoutParams(lp);
        m_imgWorker.loadImage(url, url, picview);
        return cvw;
    }
}
