/*
 * Shows one picture, or the pictures of one post, as full-width rows. addItem resets the adapter
 * to one PicItem; requestData, called when the page is shown, sets bload and, for posts with
 * children, starts a PIC_CHILD request whose response replaces the list, sometimes with feed ads
 * mixed in. Rows are sized from screen width and picture aspect ratio, and load pictures only once
 * bload is set. clearAll detaches the dispatcher so a late response meant for an earlier item is
 * dropped.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.ShortComicPagerAdapter;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;

/**
 * The viewer's vertical list for a gif, a long picture or a multi-picture post: one full-width
 * row per picture. The pictures of a post are fetched when the page is shown (requestData).
 */
public class PicListAdapter extends BaseAdapter implements GaoINet.Delegate {
    Activity mcontext;
    ImageWorker m_imgWorker;
    ShortComicPagerAdapter.selectPageDelegate delegate;
    PicItem curitem;
    ArrayList<PicItem> arrItems = new ArrayList<PicItem>();
    RequestDispatcher m_dispatcher;
    /** Rows load their pictures only once the page is shown. */
    boolean bload = false;

    public PicListAdapter(Activity context) {
        mcontext = context;
    }

    public void setImageWorker(ImageWorker worker) {
        m_imgWorker = worker;
    }

    public void setDelegate(ShortComicPagerAdapter.selectPageDelegate dele) {
        delegate = dele;
    }

    /** Shows this picture (or post) in place of the previous one. */
    public void addItem(PicItem item) {
        // Clearing first drops any pending request for the previous item.
        clearAll();
        curitem = item;
        arrItems.add(item);
    }

    public void clearAll() {
        if (m_dispatcher != null) {
            // Detaching stops callbacks; onGaoNetResponseComplete also ignores responses once
            // m_dispatcher is null.
            m_dispatcher.setDelegate(null);
            m_dispatcher = null;
        }
        curitem = null;
        bload = false;
        arrItems.clear();
    }

    public void requestData() {
        if (curitem == null) {
            return;
        }
        bload = true;
        // A positive childnum marks a multi-picture post; the null check keeps repeated
        // requestData calls from sending another request.
        if (curitem.childnum > 0 && m_dispatcher == null) {
            m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PIC_CHILD, "" + curitem.id, this);
            m_dispatcher.refresh(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onGaoNetResponseComplete(String strData) {
        // Responses arriving after clearAll, and empty ones, are dropped.
        if (m_dispatcher == null || TextUtils.isEmpty(strData)) {
            return;
        }
        PicLibResponse response = RequestUtils.parsePicJson(strData);
        // An empty picture list leaves the single item on screen.
        if (response.funnyPicList.isEmpty()) {
            return;
        }
        // The children replace the parent item entirely.
        arrItems.clear();
        arrItems.addAll(response.funnyPicList);
        if (LocalADMgr.getInstance().showPicListFeedAd()) {
            LocalADMgr.getInstance().addFeedToPicList(arrItems, PicItem.class);
        }
        notifyDataSetChanged();
    }

    public ArrayList<PicItem> getArrItems() {
        return arrItems;
    }

    @Override
    public int getCount() {
        return arrItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return arrItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View cvw, ViewGroup parent) {
        if (cvw == null) {
            cvw = LayoutInflater.from(mcontext).inflate(R.layout.piclist_item, parent, false);
            // Set once per new row: a tap on the picture asks the delegate for
            // showCommentView(false).
            cvw.findViewById(R.id.picview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.showCommentView(false);
                    }
                }
            });
        }
        PicItem item = arrItems.get(pos);
        ImageView picview = (ImageView) cvw.findViewById(R.id.picview);
        String url = item.url;
        // For an ad row the ad draws itself into the row, and its image URL replaces the item's.
        if (item.feedad != null) {
            FeedAD ad = (FeedAD) item.feedad;
            ad.onShow((ViewGroup) cvw, picview);
            url = ad.getImgUrl();
        }
        // Falls back to 480 px while DeviceInfo.WIDTH is not set.
        int w = DeviceInfo.WIDTH > 0 ? DeviceInfo.WIDTH : 480;
        ViewGroup.LayoutParams lp = picview.getLayoutParams();
        // Keeps the aspect ratio: at width 720, a 400 x 1000 picture gets height 720 * 1000 / 400
        // = 1800; unknown sizes give a square.
        lp.height = (item.width > 0 && item.height > 0) ? w * item.height / item.width : w;
        picview.setLayoutParams(lp);
        // Clears the recycled row's old picture before any new load.
        picview.setImageBitmap(null);
        if (bload && m_imgWorker != null) {
            m_imgWorker.loadImage(url, url, picview);
            // PicLikeMgr.savePic/savePicArrs copy the pictures from Fresco's disk cache
            if (item.feedad == null && url != null && url.startsWith("http"))
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
        }
        return cvw;
    }
}
