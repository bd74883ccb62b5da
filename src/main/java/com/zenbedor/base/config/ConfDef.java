/*
 * Collects the string names of configuration sections and preference keys, plus one default
 * address and one numeric limit, as shared constants. Code that reads and code that writes a
 * setting use the same key. The class holds no state and has no methods. Only the string value of
 * each constant matters at run time, so renaming a field is harmless, but editing a value changes
 * which stored entry is addressed.
 */
package com.zenbedor.base.config;

public class ConfDef {
    /**
     * Section names, held apart from the individual keys below.
     */
    public final static String SEC_APP = "appconfig";
    public final static String SEC_READPART = "readpart";
    /**
     * The value is capitalised, unlike the other section names. Keys are matched by exact string,
     * so the case must be kept.
     */
    public final static String SEC_LOG = "Log";

    public final static String KEY_SERVER_IP = "serverip";
    /**
     * The value "default" differs from the server variant further down, so the two keys address
     * separate entries.
     */
    public static final String KEY_DEAULT_BAR = "default";
    /**
     * Uppercase value. Changing its case would address a different entry.
     */
    public final static String KEY_SL_DEBUG_VERSION = "LOG_DBG";
    /**
     * A value rather than a key name, unlike its neighbours.
     */
    final public static String Default_Server_IP = "203.0.113.10";

    public final static String KEY_DOWN_COMIC = "downcomic";

    public final static String KEY_SERVER_DRAMAAD = "dramaad"; //追剧看广告
    /**
     * The two interval keys hold seconds per their comments, so a millisecond timer needs them
     * multiplied by 1000.
     */
    public final static String KEY_SERVER_DRAMAADSEP = "dramaadsep"; //追剧看广告2次间隔， 秒
    public final static String KEY_SERVER_DRAMAADSTARTSEP = "dramaadstartsep"; //追剧看广告刚开播间隔， 秒
    public final static String KEY_SERVER_DRAMAVIP = "dramavip"; //追剧看广告多少次时提示开通VIP

    /**
     * The field name and value are spelled differently. The value is the key actually used.
     */
    public final static String KEY_FROB_IP = "forb_ip";
    public final static String KEY_READ_PART_INDEX = "comic_read_part";
    public final static String KEY_SERVER_AUTO_GETUID = "server_autogetuid";

    public static final String KEY_SHOWPRIVATEPOLICY = "showprivate";
    public static final String KEY_AD_JSON = "ad_json";
    public static final String KEY_PREF_HAS_SHORTCUT = "has_shortcut";

    public static final String KEY_FIRST_WALLPARER_MUTE = "firstwallpapermute";

    public static final String KEY_UPDATETIP = "server_updatetip";  //推送升级版本提示
    public static final String KEY_UPDATEADDR = "server_updateaddr";  //应用升级版本下载地址
    public static final String KEY_UPDATEAPK = "updateapk";  //应用升级版本下载后保存地址

    public static final String KEY_YOUINSTALLTIP = "youtip";  //有人被拉起提示次数
    public static final String KEY_YOUINSTALLTIPSTR = "youtipstr";  //有人被拉起提示标题
    public static final String KEY_YOUALREADYINSTALL = "youalready";  //替换广告标识

    public static final String KEY_MUSICTIP_TIMES = "musictiptimes";  //播放音乐的统计上限
    public static final String KEY_NOVEL_TIP = "noveltip";  //小说推广提示
    public static final String KEY_RETURNTOPTIP = "returntoptip";  //回到首页提示

    public static final String KEY_SERVER_WEIXIN = "server_weixin";

    public static final String KEY_SHORTCOMIC_TIMES = "shortcomic_times";  //漫画简短提示

    /**
     * Distinct from device_id further down. Both store a device identifier under different names,
     * so they must not be swapped.
     */
    public final static String KEY_LOCAL_DEVICE_ID = "localdeviceid";

    public final static String KEY_SERVER_UPLOAD_MAX = "server_upload_max";
    public final static String KEY_SERVER_UPLOADPIC_MAX = "server_uploadpic_max";

    public final static String KEY_SERVER_UPLOADPIC_LIMIT = "server_uploadpicarr_limit";

    public final static String KEY_SERVER_COMMENTLIMIT = "server_commentlimit";

    public final static String KEY_SERVER_COMMENTPICSOCRE = "server_compicscore";

    public final static String KEY_SERVER_COMMENTPICDAY = "server_commentpicday";

    public final static String KEY_SERVER_VIPCOMMENTPIC = "server_vipcommentpic";

    public final static String KEY_SERVER_SHOW_VIPRANK = "server_show_viprank";

    /**
     * The stored key carries a server_ prefix, which keeps it separate from the plain
     * showanimhotcomment key below.
     */
    public final static String KEY_SERVER_HOT_COMMENT_SHOW = "server_showanimhotcomment";

    public final static String KEY_SERVER_VIPLOCALANIM = "server_viplocalanim";

    public final static String KEY_SERVER_QQLOGIN = "server_qqlogin";

    public final static String KEY_SERVER_RECENT_VERSION = "server_recent_version";
    public final static String KEY_SERVER_RECENT_VERSIONULR = "server_recent_versionurl";

    public final static String KEY_SERVER_UPDATE_FORCE = "server_update_force";
    /**
     * Camel-case value, unlike the lowercase style of most keys.
     */
    public final static String KEY_FIRST_POST_FEED_TIME = "FirstPostFeedTime";

    public final static String KEY_ADMIN_TYPE = "admin_type";

    //微信分享
    public final static String KEY_SHARE_TOTAL_NUM = "share_total_num";
    public final static String KEY_SHARE_APP = "share_app";
    //说说接口限制
    public final static String KEY_SERVER_FEED_LIMIT = "server_feed_limit";
    public final static String KEY_FEED_POST_TIP = "feedposttip";    //动态 接口限制提示

    //垂直阅读漫画
    public final static String KEY_VERT_READ_COMIC = "vert_read_comic";
    public final static String KEY_VERT_READ_NEW_TIP = "vert_read_new_tip";
    public final static String KEY_HORZ_READ_NEW_TIP = "horz_read_new_tip";

    //横向翻页漫画
    public final static String KEY_SLIDE_READ_COMIC = "slide_read_comic";

    public final static String KEY_COMIC_TAB = "comic_tab";
    public final static String KEY_COMMUNITY_TAB = "community_tab";
    public final static String KEY_SERVER_COMIC_TAB = "server_comic_tab";
    public final static String KEY_SERVER_COMMUNITY_TAB = "server_community_tab";
    public final static String KEY_SERVER_FORBID_SEARCH = "server_forbid_search";
    public final static String KEY_SERVER_HOTFEED_DAY = "server_hotfeed_day";   //热门说说统计时间
    public final static String KEY_SERVER_VIP_COMIC = "server_vip_comic";   //vip 试看（摇一摇）

    /**
     * Distinct from the plain "default" key above, so a server-supplied value and a local one can
     * coexist.
     */
    public final static String KEY_SERVER_DEAULT_BAR = "server_default_bar";

    //安装文件大小
    public final static String KEY_SERVER_MAX_SCAN_SIZE = "server_max_scan_size";

    //最新漫画 最新
    public final static String KEY_NEW_COMIC_TAG = "new_comic_tag";
    public final static String KEY_DOWN_DATE = "downdate";

    public final static String KEY_FREEVIP_DATE = "freevipdate";

    public final static String KEY_APP_LOGIN_TYPE = "login_type";
    public final static String KEY_APP_LOGIN_UNAME = "login_uname";
    public final static String KEY_APP_LOGIN_ID = "login_id";
    public final static String KEY_APP_VIPSTATUS = "vipstatus";
    public final static String KEY_APP_VIPDEADLINE = "vipdeadline";
    public final static String KEY_APP_USER_CLAIMED = "app_user_claimed"; //用户已申领
    /**
     * appuid here and user_id below are two separate keys. Reading one will not see values written
     * under the other.
     */
    public final static String KEY_APP_U_ID = "appuid";
    public final static String KEY_APP_LOGIN_PIC = "login_pic";
    public final static String KEY_APP_UMENGFANS = "umeng_fans";
    public final static String KEY_APP_REMOVEAD = "removeadv";
    public final static String KEY_APP_CHECKVIPDATE = "checkvipdate";
    public final static String KEY_APP_U_ID_LAST_GET = "appuid_lastget"; //最后刷新时间


    public final static String KEY_APP_USERFANS = "fans_num";

    final public static String KEY_LAST_REWARDAD = "lastrewardad";

    /**
     * animtiptimes here and anim_tip_times below differ only by underscores, yet they name
     * separate entries.
     */
    final public static String KEY_ANIM_TIP_TIMES = "animtiptimes";
    final public static String  KEY_ANIM_HOT_COMMENT_SHOW = "showanimhotcomment";
    final public static String  KEY_MORE_ANIM_TIP_TIMES = "animmoretiptimes";

    final public static String KEY_MORE_ANIM_PARA = "animmorepara";
    final public static String KEY_COMMENT_LIKE_ADD = "commentlikeadd"; //动态点赞
    final public static String KEY_FIRST_LOADOLDANIM = "loadoldlikeanim"; //首次进入加载动画
    final public static String KEY_APP_SHARE_TIME = "app_share_times";  //分享统计
    /**
     * Separate from starttimes further down. Each counter is read and written only through its own
     * key.
     */
    final public static String KEY_APP_START_TIMES = "app_start_times";  //启动统计
    final public static String KEY_APP_ANIM_TIP_TIMES = "anim_tip_times";  //播放动画统计
    final public static String KEY_APP_CLAIM_STORE_STAR_TIME = "app_claim_store_star_times";

    final public static String KEY_STARTTIMES = "starttimes";

    final public static String KEY_APP_ERROR_LOG_NUM = "error_log_num";   //日志记录最大条数
    final public static String KEY_APP_ERROR_LOG_LAST_TIME = "error_log_last_time";   //日志记录最后记录时间
    /**
     * The only numeric constant. It is a limit value rather than a key name and is typed long.
     */
    final public static long VAL_APP_ERROR_LOG_LIMIT = 30;

    /**
     * The key name is uppercase, unlike the lowercase error_log keys above it.
     */
    final public static String KEY_APP_ERROR_LOG_LIMIT = "ERROR_LOG_COUNT";
    final public static String KEY_APP_FIRST_INST_VER = "first_inst_ver";
    final public static String KEY_APP_LATEST_INST_VER = "latest_inst_ver";
    final public static String KEY_APP_FORBIDTAG = "forbidtag";     //下架推荐分类标识

    /**
     * Stores a message id under its own key, separate from the other counters.
     */
    final public static String KEY_RECENT_MSGID = "recent_msgid";   //最充消息id

    final public static String KEY_DRAMAPLAYCOUNT = "dramaplaycount"; //追剧播放回数

    /**
     * The trailing digit is part of the key. Dropping it would address a different entry.
     */
    final public static String KEY_DANMSHOW = "danmushow1";

    final public static String KEY_APP_DEVICE_ID = "device_id";
    final public static String KEY_APP_USER_ID = "user_id";


    /**
     * The tab keys below each have a server_ variant for comic, community and pic. The plain and
     * prefixed forms are separate entries.
     */
    final public static String KEY_LIFE_TAB = "life_tab";
    final public static String KEY_MAIN_TAB = "maintab";
    final public static String KEY_PIC_TAB = "pic_tab";
    final public static String KEY_SERVER_PIC_TAB = "server_pic_tab";

    final public static String KEY_UPLOAD_PIC_NUM = "upload_pic_num";
    final public static String KEY_UPLOAD_PIC_TIME = "upload_pic_time";
    final public static String KEY_UPLOAD_ANIM_TIME = "upload_anim_time";

    /**
     * Per its comment, a server-side switch for hiding the side-bar image in direct animation
     * mode.
     */
    final public static String KEY_SERVER_HIDE_FUBA = "server_hide_fuba"; //直接动画模式去掉副吧图片

    final public static String KEY_PLAY_ANIM_BACKGROUND = "playanimbackgroud"; //播放动画背景图
}
