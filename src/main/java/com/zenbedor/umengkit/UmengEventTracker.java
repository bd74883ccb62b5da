/*
 * Records the app's analytics actions as static calls to MobclickAgent, each with the application
 * from App.getInstance as its context. Almost every method passes a fixed event id and one string
 * label through event. Labels are a content id, a free text, or two values joined by "|".
 * trackPlayMusic alone sends a map of three attributes in place of a label. The four constants are
 * the place names set on a feed ad's source, as the picture adapter does with FEEDLIB.
 */
package com.zenbedor.umengkit;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.funvking.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The app's analytics events, recorded through MobclickAgent: one event id per action, labelled
 * with the content's id or the text concerned. The constants name where a feed ad is shown.
 */
public class UmengEventTracker {
    /**
     * Ad placement names. They are values, not event ids, and are assigned to FeedAD.source or
     * passed as labels.
     */
    public static final String SPLASHAD = "splashad";
    public static final String PICLIST = "piclist";
    public static final String FEEDCOMMENT = "feedcomment";
    public static final String FEEDLIB = "feedlib";

    /**
     * The shared path for all single-label events.
     */
    private static void event(String id, String label) {
        MobclickAgent.onEvent(App.getInstance(), id, label);
    }

    public static void trackSplashStatus(String status) {
        event("splash_status", status);
    }

    public static void trackFeedAdShow(String where) {
        // The label is where the ad appeared, such as one of the constants above.
        event("feedad_show", where);
    }

    public static void trackFeedAction(String action) {
        event("feed_action", action);
    }

    public static void trackFetchFeedAdFail(int code) {
        // The numeric code is turned into the label text, so codes group as distinct label values.
        event("feedad_fetch_fail", String.valueOf(code));
    }

    public static void trackClickLocalSplash(String title) {
        event("localsplash_click", title);
    }

    public static void trackPicPreview(PicItem item) {
        // Numeric ids are made text with String.valueOf, since event takes only String labels.
        event("pic_preview", String.valueOf(item.id));
    }

    public static void trackPicPrefer(PicItem item) {
        event("pic_prefer", String.valueOf(item.id));
    }

    public static void trackPicSave(PicItem item) {
        event("pic_save", String.valueOf(item.id));
    }

    public static void trackPicShare(PicItem item) {
        event("pic_share", String.valueOf(item.id));
    }

    public static void trackFeedPrefer(FeedItem item) {
        event("feed_prefer", String.valueOf(item.id));
    }

    public static void trackComicOpen(ComicInfoBase comic, String from) {
        // Joins the comic and the entry point, e.g. rid "88" opened from "search" gives
        // "88|search".
        event("comic_open", comic.rid + "|" + from);
    }

    public static void trackComicShare(ComicInfoBase comic, String from) {
        event("comic_share", comic.rid + "|" + from);
    }

    public static void trackComicStore(ComicInfoBase comic, String from) {
        event("comic_store", comic.rid + "|" + from);
    }

    public static void trackComicDownload(ComicInfoBase comic) {
        // rid goes in directly, as it is already a String.
        event("comic_download", comic.rid);
    }

    public static void trackSearchComic(String key) {
        event("search_comic", key);
    }

    public static void trackUserSearch(String key) {
        event("search_user", key);
    }

    public static void trackIndicatorClick(String tab) {
        event("indicator_click", tab);
    }

    public static void trackMineRec(String target) {
        event("mine_rec", target);
    }

    public static void trackNovelOpen(NovelInfoItem novel) {
        event("novel_open", String.valueOf(novel.id));
    }

    public static void trackNovelOver(NovelInfoItem novel) {
        event("novel_over", String.valueOf(novel.id));
    }

    public static void trackNovelScore(NovelInfoItem novel, int score) {
        // Id and score share one label, e.g. novel 12 rated 4 gives "12|4".
        event("novel_score", novel.id + "|" + score);
    }

    public static void trackPlayMusic(MusicItem music, boolean counted, String source) {
        // A map keeps three separate attributes in one event. count is sent as "1" or "0" to carry
        // the boolean.
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("id", String.valueOf(music.id));
        m.put("count", counted ? "1" : "0");
        m.put("source", source);
        MobclickAgent.onEvent(App.getInstance(), "music_play", m);
    }

    public static void trackPlayAnim(VideoItem video) {
        event("anim_play", String.valueOf(video.id));
    }

    public static void trackPlayAnimOver(VideoItem video) {
        event("anim_play_over", String.valueOf(video.id));
    }

    public static void trackLikeAnim(VideoItem video) {
        event("anim_like", String.valueOf(video.id));
    }

    public static void trackAnimShare(VideoItem video) {
        event("anim_share", String.valueOf(video.id));
    }

    public static void trackWallPaper(VideoItem video) {
        event("anim_wallpaper", String.valueOf(video.id));
    }
}
