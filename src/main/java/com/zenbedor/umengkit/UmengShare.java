package com.zenbedor.umengkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.funvking.App;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Sharing a picture, comic or video, or recommending the app: each hands a text with the content's
 * link on to the system share sheet.
 */
public class UmengShare {
    private static final String APP_URL = "http://app.example/";
    private static UmengShare g_instance;

    public static UmengShare getInstance() {
        if (g_instance == null) {
            g_instance = new UmengShare();
        }
        return g_instance;
    }

    private void share(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Recommends the app to friends on WeChat, QQ or WeChat moments. */
    public void sendRec(SHARE_MEDIA media) {
        String to = media == SHARE_MEDIA.QQ ? "QQ" : media == SHARE_MEDIA.WEIXIN_CIRCLE ? "朋友圈" : "微信";
        share(App.getInstance(), "分享到" + to, "推荐你用腐次元 " + APP_URL);
    }

    public void sharePic(PicItem pic, String text, Activity activity) {
        share(activity, "分享图片", (text == null ? "" : text + " ") + pic.url);
    }

    /** The thumbnail stays out: the share sheet gets the comic's name, the text and its cover link. */
    public void shareComic(ComicInfoBase comic, String text, Bitmap thumb, Activity activity) {
        share(activity, "分享漫画", "《" + comic.name + "》" + text + " " + comic.thumbnailImg);
    }

    public void shareAnim(VideoItem video, Activity activity) {
        share(activity, "分享视频", (video.description == null ? "" : video.description + " ") + video.url);
    }
}
