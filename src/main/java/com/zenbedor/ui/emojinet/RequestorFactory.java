package com.zenbedor.ui.emojinet;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.funvking.App;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes the dispatchers of the app's server lists. Every list is one act of getlist.php, named as
 * its RequestType in lower case; para selects within it (a content id, a user id, a search text or a
 * key such as "main"). The answer is {"page","totalpage","total","list":[...]}, see RequestUtils.
 */
public class RequestorFactory {
    public enum RequestType {
        ANIM_COMMENT, ANIM_LIB, ANIM_SEARCH,
        COMIC_COMMENT, COMIC_INFO, COMIC_LIB, COMIC_SEARCH,
        FANS_USER, FOLLOW_USER, VIP_RANK,
        FEED_COMMENT, FEED_FOLLOW, FEED_LIB, FEED_PARENT, FOLLOW_CONTENT,
        MESSAGE_REMIND, MY_COMMENT,
        MUSIC_LIB, MUSIC_LIST_INFO, MUSIC_SEARCH,
        NOVEL_LIB, NOVEL_SEARCH,
        PIC_CHANNEL, PIC_CHILD, PIC_COMMENT, PIC_SEARCH, USER_PIC
    }

    /** What a screen hands on so that the next one can go on paging the same list. */
    public static class RequestPara implements Serializable {
        public RequestType ntype;
        public String strPara;
        public int npage;
        public int ntotalpage;
    }

    static final String LIST_URL = "http://server.example/php/getlist.php";

    public static RequestDispatcher createRequest(RequestType type, String para, GaoINet.Delegate delegate) {
        return new RequestDispatcher(type, para, delegate);
    }

    static String getUrl(RequestType type, String para, int page, long randSeed) {
        String encoded;
        try {
            encoded = URLEncoder.encode(para, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = para;
        }
        StringBuilder sb = new StringBuilder(LIST_URL);
        sb.append("?act=").append(type.name().toLowerCase()).append("&para=").append(encoded)
                .append("&page=").append(page).append("&");
        if (randSeed != 0) {
            sb.append("rand=").append(randSeed).append("&");
        }
        return sb.append(UrlManagerUtils.getUrlSuffix()).toString();
    }

    /** What "clear cache" empties: CacheMgr's store (list answers and the like) and the picture cache. */
    private static String[] cacheDirs() {
        return new String[]{new File(App.getInstance().getCacheDir(), "kwcache").getPath(),
                KwDirs.getDir(SmallPicCacheMgr.PIC_CACHE_DIR)};
    }

    public static void cleanCache() {
        for (String dir : cacheDirs()) {
            for (File f : KwFileUtils.getFiles(dir)) {
                KwFileUtils.deleteFile(f.getPath());
            }
        }
    }

    /** Size of the cache in MB. */
    public static double getCacheSize() {
        long size = 0;
        for (String dir : cacheDirs()) {
            size += sizeOf(new File(dir));
        }
        return size / (1024.0 * 1024.0);
    }

    private static long sizeOf(File f) {
        File[] children = f.listFiles();
        if (children == null) {
            return f.length();
        }
        long size = 0;
        for (File c : children) {
            size += sizeOf(c);
        }
        return size;
    }
}
