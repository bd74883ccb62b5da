/*
 * Shows one comic's name, cover and current score, and lets the user submit their own star rating.
 * newInstance stores the comic as a serializable argument, and onCreateView reads it back, fills
 * the page and wires the back and submit buttons. Submitting sends the doubled rating on a network
 * thread, then handles the reply through MessageManager.asyncRun. On success, the returned score
 * and count overwrite the comic's fields and showScore redraws them.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * The mark page of a comic: its cover, its score and how many marked it, and the user's own mark
 * (1 to 5 stars, sent as 2 to 10).
 */
public class MarkFragment extends BaseSwipeFragment {
    public static final String Tag = "MarkFragment";
    ComicInfoBase comicInfo;
    View rootview;

    /**
     * The comic travels in the arguments, so it outlives a recreation of the fragment.
     */
    public static Fragment newInstance(ComicInfoBase comicInfo) {
        MarkFragment f = new MarkFragment();
        Bundle args = new Bundle(1);
        args.putSerializable("comicInfo", comicInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects arguments set by newInstance, with the comic under "comicInfo".
        comicInfo = (ComicInfoBase) getArguments().getSerializable("comicInfo");
        rootview = inflater.inflate(R.layout.mark_fragment, container, false);
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText(comicInfo.name);
        new ImageWorker(getActivity(), 300, 400).loadImage("", comicInfo.thumbnailImg, (ImageView) rootview.findViewById(R.id.mark_pic));
        showScore();
        rootview.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        rootview.findViewById(R.id.mark_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stars are doubled and rounded, so 3.5 stars become 7 and no stars becomes 0.
                int mark = Math.round(((RatingBar) rootview.findViewById(R.id.mark_bar)).getRating() * 2);
                // Any value below 2 means no full star was chosen (0.5 stars rounds to 1), so
                // nothing is sent.
                if (mark < 2) {
                    BaseToast.show("请先选择评分");
                    return;
                }
                postMark(mark);
            }
        });
        return rootview;
    }

    /**
     * The score always shows one decimal, so a score of 8 appears as "8.0".
     */
    void showScore() {
        ((TextView) rootview.findViewById(R.id.score)).setText(new DecimalFormat("##0.0").format(comicInfo.score));
        ((TextView) rootview.findViewById(R.id.scoretip)).setText(comicInfo.scoreNum + "人评分");
    }

    void postMark(final int mark) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            public void run() {
                final String ret = HttpSession.getString(FavoriteMgr.COMIC_API + "markcomic&cid=" + comicInfo.rid
                        + "&score=" + mark + "&" + UrlManagerUtils.getUrlSuffix());
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    public void call() {
                        // An empty reply yields no map and counts as a failure, like a reply
                        // without success "ok".
                        Map<String, String> map = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
                        if (map == null || !"ok".equals(map.get("success"))) {
                            BaseToast.show("评分失败，请稍后再试");
                            return;
                        }
                        // The fields are replaced with the server's new totals rather than
                        // adjusted locally, so the shown score matches the server.
                        comicInfo.score = Double.parseDouble(map.get("score"));
                        comicInfo.scoreNum = Integer.parseInt(map.get("scoreNum"));
                        if (rootview != null)
                            showScore();
                        BaseToast.show("评分成功");
                    }
                });
            }
        });
    }
}
