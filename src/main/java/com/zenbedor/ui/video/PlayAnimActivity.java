/*
 * Pages through videos, one PlayAnimFragment each, starting at the video that was tapped. onCreate
 * reads the items and optional paging state from the intent. A RequestDispatcher is created only
 * when pages remain, and reaching the last video asks it for the next page. Its response is
 * appended to items, and the adapter is told the count grew, so new pages show up in the same
 * pager.
 */
package com.zenbedor.ui.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.funvking.BaseFragmentActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The video screen: a pager of PlayAnimFragment. The intent's bundle "anim" holds one video
 * ("anim") or the videos from the tapped one on ("animarr", "source"); with "requestpara" the
 * list's next page is loaded when the last video is reached.
 */
public class PlayAnimActivity extends BaseFragmentActivity implements GaoINet.Delegate {
    ArrayList<VideoItem> items = new ArrayList<VideoItem>();
    String source;
    ViewPager pager;
    RequestDispatcher m_dispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("anim");
        // Nothing to play without the bundle, so the screen closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        Serializable one = bundle.getSerializable("anim");
        // A single "anim" item takes priority; "animarr" is only read when there is none. Entries
        // that are not VideoItem are skipped.
        if (one instanceof VideoItem) {
            items.add((VideoItem) one);
        } else if (bundle.getSerializable("animarr") != null) {
            for (Object o : (ArrayList<?>) bundle.getSerializable("animarr")) {
                if (o instanceof VideoItem)
                    items.add((VideoItem) o);
            }
        }
        // source is null when the sender did not set it; it is passed on to every page unchanged.
        source = (String) bundle.getSerializable("source");
        RequestorFactory.RequestPara para = (RequestorFactory.RequestPara) bundle.getSerializable("requestpara");
        // A dispatcher is only made while pages remain. For example, npage 2 with ntotalpage 5
        // creates one that resumes after page 2, while npage 3 of 3 creates none, so the pager
        // never loads more.
        if (para != null && para.npage < para.ntotalpage) {
            m_dispatcher = RequestorFactory.createRequest(para.ntype, para.strPara, this);
            m_dispatcher.setCurpage(para.npage);
            m_dispatcher.setTotalPage(para.ntotalpage);
        }
        pager = new ViewPager(this);
        pager.setId(R.id.animpager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int pos) {
                // FragmentStatePagerAdapter asks for pages on demand, so appending to items is
                // enough to make new pages reachable.
                return PlayAnimFragment.newInstance(items.get(pos), source);
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Reaching the last video starts loading the next page in the background; the
                // request is skipped if one is in flight or none remain.
                if (pos == items.size() - 1 && m_dispatcher != null && m_dispatcher.hasMorePage()
                        && !m_dispatcher.isRequesting())
                    m_dispatcher.requestNextPage();
            }
        });
        setContentView(pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops responses from reaching a destroyed activity.
        if (m_dispatcher != null)
            m_dispatcher.setDelegate(null);
    }

    @Override
    public void onGaoNetResponseComplete(String strData) {
        // This callback only comes from m_dispatcher, so m_dispatcher is non-null here.
        if (TextUtils.isEmpty(strData))
            return;
        VideoResponse rep = RequestUtils.parseAnimJson(strData);
        m_dispatcher.setTotalPage(rep.iTotalPage);
        // Appending and then notifying grows getCount, so the pager can move past the old end
        // without rebuilding pages already shown.
        items.addAll(rep.videoList);
        pager.getAdapter().notifyDataSetChanged();
    }
}
