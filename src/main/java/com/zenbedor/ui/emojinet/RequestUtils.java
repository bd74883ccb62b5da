/*
 * Turns the list server's JSON text into the response objects and beans of this package. Each
 * public parser goes through toObj, reads "totalpage" and "total", and builds its items through
 * list(). list() creates one bean per array object, and fill() copies matching keys into the
 * bean's public fields by reflection. For a List field, fill() calls back into list(), so nested
 * arrays become nested beans. followItem chooses the FollowItem subclass before filling. No state
 * is kept between calls.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.FeedResponse;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.NovelLibResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the answers of the list server, {"page","totalpage","total","list":[...]}, whose objects
 * use the beans' field names as keys. A bad answer gives an empty response (or null where an object
 * is asked for), never an exception.
 */
public class RequestUtils {

    public static FeedResponse parseFeedJson(String json) {
        FeedResponse r = new FeedResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            JSONArray arr = o.optJSONArray("list");
            // Checking arr for null in the loop condition leaves feedlist empty when "list" is
            // missing or is not an array; entries that are not objects are skipped.
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    // Each entry goes through followItem, so one page can mix FeedItem, PicItem
                    // and VideoItem objects.
                    r.feedlist.add(followItem(item));
                }
            }
            // optInt gives 0 when the key is missing or holds no number, so an answer without
            // "totalpage" reports 0 pages.
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
        }
        return r;
    }

    public static CommentResponse parseCommentJson(String json) {
        CommentResponse r = new CommentResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            // list() never returns null, so commentList is replaced by a fresh, possibly empty
            // list.
            r.commentList = list(o, "list", CommentInfo.class);
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
        }
        return r;
    }

    public static CommentResponse parseFeedCommentJson(String json) {
        // Comments on feeds use the same layout as other comments.
        return parseCommentJson(json);
    }

    /** One content item: FeedItem, PicItem or VideoItem by its "type"; type -1 means deleted. */
    public static FollowItem parseOneMessageContent(String json) {
        JSONObject o = toObj(json);
        // Unparsable text gives null here rather than an empty item.
        return o == null ? null : followItem(o);
    }

    public static PicLibResponse parsePicJson(String json) {
        PicLibResponse r = new PicLibResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            r.funnyPicList = list(o, "list", PicItem.class);
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
        }
        return r;
    }

    public static ComicLibResponse parseComicJson(String json) {
        ComicLibResponse r = new ComicLibResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            r.comicList = list(o, "list", ComicInfoBase.class);
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
        }
        return r;
    }

    /** Fills comic with the fields at the answer's top level and its parts from "list". */
    public static void parseComicInfo(String json, ComicInfoBase comic) {
        JSONObject o = toObj(json);
        // Unparsable text or a null comic leaves the comic unchanged.
        if (o == null || comic == null) {
            return;
        }
        fill(o, comic);
        // This runs after fill, so the parts from "list" replace any value fill gave
        // arrComicParts.
        comic.arrComicParts = list(o, "list", ComicPart.class);
    }

    public static VideoResponse parseAnimJson(String json) {
        VideoResponse r = new VideoResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            r.videoList = list(o, "list", VideoItem.class);
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
        }
        return r;
    }

    public static MusicResponse parseMusicJson(String json) {
        MusicResponse r = new MusicResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            r.musicList = list(o, "list", MusicItem.class);
            // The music lists come from their own key, and the array is empty when the key is
            // absent.
            r.musiclistarr = list(o, "musiclistarr", MusicList.class);
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
        }
        return r;
    }

    /** Fills musiclist with the list's fields at the answer's top level and its songs from "list". */
    public static void parseMusicListInfoJson(String json, MusicList musiclist) {
        JSONObject o = toObj(json);
        if (o == null || musiclist == null) {
            return;
        }
        fill(o, musiclist);
        // The songs go into the list that getMusicArr returns, emptied first, so a second parse
        // replaces the songs rather than appending to them.
        musiclist.getMusicArr().clear();
        musiclist.getMusicArr().addAll(list(o, "list", MusicItem.class));
    }

    public static UserResponse parseUserJson(String json) {
        UserResponse r = new UserResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            r.arrList = list(o, "list", UserItem.class);
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
        }
        return r;
    }

    public static UserResponse parseVipUserJson(String json) {
        // VIP users use the same layout as other user lists.
        return parseUserJson(json);
    }

    public static NovelLibResponse parseNovelJson(String json) {
        NovelLibResponse r = new NovelLibResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            r.dataList = list(o, "list", NovelInfoItem.class);
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
        }
        return r;
    }

    /** Messages are comments (CommentInfo) with their msgid; bover when no page follows. */
    public static MessageResponse parseMessageJson(String json) {
        MessageResponse r = new MessageResponse();
        JSONObject o = toObj(json);
        if (o != null) {
            // Copying into an ArrayList<MessageInfo> compiles only because CommentInfo is a
            // MessageInfo.
            r.msglist = new ArrayList<MessageInfo>(list(o, "list", CommentInfo.class));
            r.iTotalPage = o.optInt("totalpage");
            r.iTotalNum = o.optInt("total");
            // An explicit "bover" wins and is read through toBool. Without it, page (default 1) is
            // compared with totalpage: page 3 of 3 gives true, and page 2 of 3 gives false. A
            // missing totalpage is 0, so any page makes bover true.
            r.bover = o.has("bover") ? toBool(o.opt("bover")) : o.optInt("page", 1) >= r.iTotalPage;
        }
        return r;
    }

    public static ArrayList<PicChannelItem> parsePicChannelJson(String json) {
        JSONObject o = toObj(json);
        // Unparsable text gives an empty list, not null.
        return o == null ? new ArrayList<PicChannelItem>() : list(o, "list", PicChannelItem.class);
    }

    private static JSONObject toObj(String json) {
        try {
            // Any failure gives null, including text that is a JSON array rather than an object.
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    private static FollowItem followItem(JSONObject o) {
        // A missing "type" counts as 0, which gives a FeedItem. Type 1 gives a PicItem and type 2
        // a VideoItem. Any other value, -1 included, gives a plain FollowItem.
        int type = o.optInt("type", 0);
        FollowItem item = type == 0 ? new FeedItem()
                : type == 1 ? new PicItem() : type == 2 ? new VideoItem() : new FollowItem();
        return fill(o, item);
    }

    private static <T> ArrayList<T> list(JSONObject o, String key, Class<T> cls) {
        ArrayList<T> ret = new ArrayList<T>();
        JSONArray arr = o.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            // String elements are taken with optString, which gives "" for a missing entry and the
            // text form of any other value.
            if (cls == String.class) {
                ret.add(cls.cast(arr.optString(i)));
                continue;
            }
            JSONObject item = arr.optJSONObject(i);
            // Entries that are not objects are skipped rather than added as empty beans.
            if (item == null) {
                continue;
            }
            try {
                // newInstance needs an accessible no-argument constructor. If it or fill throws,
                // the items built so far are returned and the rest of the array is dropped.
                ret.add(fill(item, cls.newInstance()));
            } catch (Exception e) {
                return ret;
            }
        }
        return ret;
    }

    /** Sets each public field of bean that o holds a value for, by the field's name. */
    private static <T> T fill(JSONObject o, T bean) {
        // getFields returns the public fields of the class and of its superclasses, so a subclass
        // bean also gets its inherited fields filled.
        for (Field f : bean.getClass().getFields()) {
            String name = f.getName();
            int mod = f.getModifiers();
            // A key that is absent or JSON null leaves the field at its current value.
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)
                    || !o.has(name) || o.isNull(name)) {
                continue;
            }
            // Field types not handled below, such as float or a nested bean, keep their value.
            Class<?> t = f.getType();
            try {
                if (t == int.class) {
                    // optInt turns numeric strings into numbers, so "12" gives 12; text that is
                    // not a number gives 0.
                    f.setInt(bean, o.optInt(name));
                } else if (t == long.class) {
                    f.setLong(bean, o.optLong(name));
                } else if (t == double.class) {
                    f.setDouble(bean, o.optDouble(name, 0));
                } else if (t == boolean.class) {
                    f.setBoolean(bean, toBool(o.opt(name)));
                } else if (t == String.class) {
                    // optString also gives the text form of non-strings, so 5 gives "5".
                    f.set(bean, o.optString(name));
                } else if (List.class.isAssignableFrom(t)
                        && f.getGenericType() instanceof ParameterizedType) {
                    // Only a List with one concrete class argument is filled, such as
                    // List<ComicPart>, which becomes list(o, name, ComicPart.class). A raw List or
                    // a wildcard argument keeps its value.
                    Object arg = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        f.set(bean, list(o, name, (Class<?>) arg));
                    }
                }
            } catch (IllegalAccessException e) {
                // a field that can't be set keeps its value
            }
        }
        return bean;
    }

    private static boolean toBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // intValue truncates, so 2.7 gives true and 0.5 gives false.
            return ((Number) v).intValue() != 0;
        }
        // Only "1" or "true" in any case counts as true. A null value becomes the string "null"
        // and so gives false, like "yes".
        return "1".equals(String.valueOf(v)) || "true".equalsIgnoreCase(String.valueOf(v));
    }
}
