/*
 * Central ad policy for the app: it holds on/off switches, placement strides, network choices and
 * unit IDs for several ad SDKs, and decides where ads appear. onCreate parses the last saved
 * control JSON (or a bundled asset) into the fields, starts an async fetch of a fresh copy, then
 * initializes the SDKs and the per-placement FeedADControll objects; initAds must follow it to
 * start loading. Screens ask the show* and should* methods, which combine remote switches with the
 * global close and delay flags, and call the add*ToList methods, which insert ad-bearing
 * CommonItem rows into their lists at fixed strides. Reward videos go through separate TT and
 * Baidu paths that share mRewardActivity.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.AdViewListener;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.LocalSplashActivity;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.service.SysTaskUtils;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.facetouch.s.sdk.client.AdRequest;
import com.facetouch.s.sdk.client.SdkConfiguration;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Shared through getInstance; most fields below are defaults that parseADControlInfo overwrites
 * whenever the matching key is present in the control JSON.
 */
public class LocalADMgr {
    /**
     * Network codes stored in the *type fields and matched in the switch statements; the control
     * JSON supplies them as plain integers, so a value outside these codes selects no network.
     */
    public static final int AD_TYPE_BD=1;
    public static final int AD_TYPE_GDT=2;
    public static final int AD_TYPE_TT = 3;
    public static final int AD_TYPE_JH = 4;
    private static LocalADMgr g_instance;
    /**
     * Unit and app IDs are static and mutable: parseADInfo replaces each one whose key is
     * non-empty, and code reads them at call time, so objects built before a new value arrives
     * keep the old one.
     */
    public static String GDT_MOB_SPLASH_ID="YOUR_GDT_SPLASH_ID";
    private static String GDT_MOB_LIST_FEED_ID="YOUR_GDT_LIST_FEED_ID";
    public static String GdtMobAd_APP_ID="YOUR_GDT_APP_ID";
    public static String TTAD_APP_ID="YOUR_TT_APP_ID";
    public static String TT_MOB_SPLASH_ID="YOUR_TT_SPLASH_ID";
    public static String TT_MOB_FEED_ID="YOUR_TT_FEED_ID";
    public static String TT_MOB_VIDEO_ID ="YOUR_TT_VIDEO_ID";
    public static String TT_MOB_FULLAD_ID="YOUR_TT_FULLAD_ID";
    public static String TT_REWARD_VIDEO_ID="YOUR_TT_REWARD_VIDEO_ID";

    public static String TT_BANNER_ID="YOUR_TT_BANNER_ID";
    public static String TT_INTER_ID="YOUR_TT_INTER_ID";
    public static String GDT_BANNER="YOUR_GDT_BANNER_ID";

    public static String BDAD_APP_ID="YOUR_BD_APP_ID";
    public static String BD_MOB_SPLASH_ID="YOUR_BD_SPLASH_ID";
    public static String BD_MOB_FEED_ID="YOUR_BD_FEED_ID";
    public static String BD_BANNER_ID="YOUR_BD_BANNER_ID";
    public static String BD_REWARD_AD="YOUR_BD_REWARD_ID";

    public static String JHAD_APP_ID="YOUR_JH_APP_ID";
    public static String JH_MOB_SPLASH_ID="YOUR_JH_SPLASH_ID";
    public static String JH_MOB_FEED_ID="YOUR_JH_FEED_ID";
    public static String JH_MOB_PIC_FEED_ID="YOUR_JH_PIC_FEED_ID";
    public static String JH_MOB_COMMENT_FEED_ID="YOUR_JH_COMMENT_FEED_ID";

    public static String GDT_INTERAD="YOUR_GDT_INTER_ID";
    public static String BD_INTERAD="YOUR_BD_INTER_ID";
    public static String JH_INTERAD="YOUR_JH_INTER_ID";

    /**
     * Fetched by downloadADControl with the UrlManagerUtils suffix appended after a question mark.
     */
    private final static String g_strADControlURL="https://adconfig.example/config/adcontrol1.json";
    private Activity m_activity;
    private TTAdManager ttAdManager = null;
    private TTAdNative ttAdNative = null;
    /**
     * Remote switch showlocalsplash; the local splash also needs localSplashInfo to be parsed and
     * its image cached.
     */
    private boolean m_bShowLocalSplash;

    /**
     * Self-promoted splash parsed from the localsplashinfo object: title, image URL, target URL,
     * whether a click downloads an APK, and the size handed to that download.
     */
    class LocalSplashInfo{
        public int filesize;
        public boolean bClickDown;
        public String strTitle;
        public String strImgUrl;
        public String strToUrl;
    }

    private LocalSplashInfo localSplashInfo;

    /**
     * Reader-feed settings; m_readerFeedStrategy selects 1 (chapter ends) or 2 (fixed stride) in
     * getFeedForReader, and any other value gives no reader ads.
     */
    private int m_readerFeedPosition=1;
    private int m_readerFeedStrategy=AD_TYPE_GDT;
    private int m_iFeedStartPos=0;
    /**
     * Stride for strategy B; zero or a negative value is reset to 20 there before it is used as a
     * modulus.
     */
    private int m_iFeedInterval=20;
    private int m_lFeedShowIntervalTime=10;
    /**
     * Stored in seconds; getFeedChangeIntervalTimeMilisecond converts it to milliseconds.
     */
    private int m_lFeedChangeIntervalTime=60;
    private boolean m_bShowSplash=true;
    /**
     * Minimum gap, compared with KwDate.sub(...,1), between a splash or main interstitial and the
     * next splash; remote key ssplashshowinter1.
     */
    private int m_splashshowinter=600;
    private KwDate m_dateLastShowPlash;
    private KwDate m_dateLastShowReaderFeed;
    private boolean m_bShowComicInfoFeed=true;
    private boolean m_bShowInterstitialAd = true;
    private boolean m_bShowMainBanner =false;
    private boolean m_bShowReadComicBanner=true;
    private boolean m_bShowPicBanner=false;
    private int m_iADPreComicRead=0;
    private boolean m_bShowReadComicAd=true;
    private boolean m_bShowNovelFeedAd=true;
    private boolean mbShowLifeFeedAd=true;
    /**
     * Welcome-screen duration and drawables, chosen per channel in the constructor.
     */
    private int m_iWelcomeShowMiliSeconds=0;
    private int m_iWelcomeBottomID=R.drawable.welcome_bottom;
    private int m_iWelcomeID= R.drawable.welcome;
    /**
     * Passed only to the GDT list controller's onCreate; remote key one_ad_use_count.
     */
    private int m_iOneADUseCount=1;
    /**
     * One controller per placement and network; onCreate configures them, initAds starts loading
     * the ones in use, and the getters below pull ready ads with getFeed.
     */
    FeedADControll mbdFeeddAdCtrl= new FeedADControll();
    FeedADControll mbdFeedCommentAdCtrl= new FeedADControll();
    FeedADControll mgdtFeedAdCtrl= new FeedADControll();
    FeedADControll mgdtFullFeedAdCtrl= new FeedADControll();
    FeedADControll mgdtListFeedAdCtrl= new FeedADControll();
    FeedADControll mgdtComicAdCtrl= new FeedADControll();
    FeedADControll mgdtShortComicAdCtrl= new FeedADControll();
    FeedADControll mttFeedAdCtrl= new FeedADControll();
    FeedADControll mttVideoFeedAdCtrl= new FeedADControll();
    FeedADControll mttFullVideoFeedAdCtrl= new FeedADControll();
    FeedADControll mjuheFeedAdCtrl = new FeedADControll();
    FeedADControll mjuheCommentAdCtrl = new FeedADControll();
    FeedADControll mjuhePicAdCtrl = new FeedADControll();
    /**
     * Channels matched by substring in isDelayShow; mDealyMinutes is the delay window in minutes,
     * 300 here.
     */
    private final String mDelayChannel="vivo,oppo,xiaomi,huawei,baidu,samsung,yiyonghui";
    private int mDealyMinutes = 5*60;
    /**
     * Set only in parseADControlInfo from the delayshow_<versionCode> key; while true, most show
     * checks return false.
     */
    private boolean mbDelayShow=false;
    private boolean mbDelayBaiduShow=false;

    private boolean mbDuoLoadFail=false;
    private int mGDTFeedAdPercent=100;
    private int mGDTInterAdPercent=0;
    /**
     * When true, addLifeFeedToList and addADToFeedCommentList try getCommentFeed before getFeed;
     * remote key lifeusettad, while mbCommentUseTTAD is read from lifeusettad2.
     */
    private boolean mblifeUseTTAD=true;
    private boolean mbCommentUseTTAD=true;

    /**
     * Page-count bounds for interstitials, defaults 15 and 100, overridable by interad_page_min
     * and interad_page_max.
     */
    public int mInterAdPageMin;
    public int mInterAdPageMax;
    /**
     * Picks channel-specific welcome art and stores the first run time of this version name, which
     * isDelayShow measures its window from. The time is written only when no value exists, so
     * later launches of the same version keep the first one, while a new VERSION_NAME gets a new
     * key and a fresh window.
     */
    public LocalADMgr() {
        mInterAdPageMin = 15;
        mInterAdPageMax = 100;

        m_bShowLocalSplash =false;

        String channel=AppInfo.CHANNEL;
        // Channel names are compared ignoring case; an unmatched channel keeps the default
        // drawables and zero extra welcome time.
        if(channel.equalsIgnoreCase("baidu"))
        {
            // Only the baidu channel sets a welcome duration, 2000 ms.
            m_iWelcomeShowMiliSeconds=2000;
            m_iWelcomeID=R.drawable.welcome_baidulianhe;
            m_iWelcomeBottomID=R.drawable.welcome_bottom_baidulianhe;
        }
        else if(channel.equalsIgnoreCase("huawei"))
        {
            m_iWelcomeID=R.drawable.welcome_huawei;
        }
        else if(channel.equalsIgnoreCase("qq"))
        {
            m_iWelcomeID=R.drawable.welcome_qq;
            m_iWelcomeBottomID=R.drawable.welcome_bottom_qq;
        }
        else if(channel.equalsIgnoreCase("m360"))
        {
            m_iWelcomeID=R.drawable.welcome_360;
            m_iWelcomeBottomID=R.drawable.welcome_bottom_360;
        }
        else if(channel.equalsIgnoreCase("lenovo"))
        {
            m_iWelcomeID=R.drawable.welcome_lenovo;
            m_iWelcomeBottomID=R.drawable.welcome_bottom_lenovo;
        }

		String key = "InstalTime_" + AppInfo.VERSION_NAME;
		if(ConfMgr.getLongValue("appconfig", key, 0)==0){
			ConfMgr.setLongValue("appconfig", key, System.currentTimeMillis(), false);
		}

    }
    /**
     * Row strides for list placements, read from animlistad_interval, commentad_interval,
     * catlistad_interval, lifelistad_interval and animpagead_interval.
     */
    public int getAnimFeedAdInter(){
        return m_animListADInterval;
    }
    public int getCommentAdInter(){
        return m_commentListADInterval;
    }
    public int getPicFeedAdInter(){
        return m_catListADInterval;
    }
    public int getLifeFeedAdInter(){
        return m_lifeListADInterval;
    }
    public int getAnimPageAdInter(){
        return m_animpageADInterval;
    }
    /**
     * Lazily creates the shared instance on first call; the constructor reads AppInfo and ConfMgr,
     * so both must be usable by then.
     */
    public static LocalADMgr getInstance() {
        if (g_instance == null) {
            g_instance = new LocalADMgr();
        }
        return g_instance;
    }
    /**
     * Both are null until onCreate has run.
     */
    public TTAdManager getTTMgr(){
        return ttAdManager;
    }
    public TTAdNative getTTNative(){
        return ttAdNative;
    }

    /**
     * First ad index for addADToCommentList; remote key commentadstart.
     */
    private int m_commentadstart=4;
    /**
     * 是否是渠道延时进入
     */

    private boolean isDelayShow(){
        // 第一次用户是否开启延时广告
        long installTime = ConfMgr.getLongValue("appconfig", "InstalTime_" + AppInfo.VERSION_NAME, 0);
        // The channel test is a substring check on the comma-separated list, with the literal All
        // also accepted as the list value.
        if(mDelayChannel != null){
           if("All".equals(mDelayChannel)|| mDelayChannel.contains(AppInfo.CHANNEL) ){
               // Whole minutes since the stored install time; e.g. 120 minutes gives 120 < 300, so
               // ads stay delayed, and from 300 minutes on this returns false.
               long delayTime = ( System.currentTimeMillis() - installTime) / 1000 / 60;
               if(delayTime < mDealyMinutes ){
                   return true;
               }
           }
        }
        return false;
    }
    /**
     * Global kill switch set by closeAllAd or setAdmin(true); nothing in this class clears it, and
     * nearly every show check tests it first.
     */
    private boolean mbCloseAd=false;
    private boolean m_bShowCommentFeed=true;
    private int m_commentListADInterval=30;

    /**
     * 是否展示主界面banner
     */
    public boolean isShowMainBanner(){
        return !mbCloseAd && m_bShowMainBanner;
    }
    private boolean m_bShowDramaAD = true;

    public boolean showDramaAD(){
        return !mbCloseAd && m_bShowDramaAD;
    }

    public boolean isShowPicBanner(){
        return !mbCloseAd && m_bShowPicBanner;
    }

    /**
     * 提供管理员开关
     */
    public void setAdmin(boolean bAdmin){
        // Passing false leaves mbCloseAd as it is, so this can turn ads off but never back on.
        if(bAdmin){
            mbCloseAd =true;
        }
    }
    /**
     * Concatenates lines without separators, which is enough for JSON; on a read error it logs and
     * returns what was read so far, possibly an empty string, which parseADControlInfo ignores.
     */
    private String readAssetsFile(String filename){
        StringBuilder sb=new StringBuilder(1024);
        try{
            InputStreamReader isr=new InputStreamReader(App.getInstance().getAssets().open(filename));
            BufferedReader reader=new BufferedReader(isr);
            String line=null;
            while((line=reader.readLine())!=null){
                sb.append(line);
            }
            reader.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return sb.toString();
    }

    public boolean isShowLocalSplash()
    {
    	return  m_bShowLocalSplash;
    }
    /**
     * The cache name is the image URL's hashCode plus its extension in directory 21, so one URL
     * always maps to the same file across launches; without splash info or image URL the result is
     * an empty string.
     */
    public String getLocalSplashImagePath()
    {
    	if(localSplashInfo == null)
    		return "";
    	if(TextUtils.isEmpty(localSplashInfo.strImgUrl))
    		return "";
    	return KwDirs.getDir(21) + localSplashInfo.strImgUrl.hashCode() + "."+KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
    }
    public boolean isLocalSplashReady()
    {
    	if(localSplashInfo == null)
    		return false;
    	// Same path rule as getLocalSplashImagePath; the file exists only after
    	// downLocalSplashImage has copied a finished download there.
    	String strFile = KwDirs.getDir(21) + localSplashInfo.strImgUrl.hashCode() + "."+KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
    	if(KwFileUtils.isExist(strFile))
    		return true;
    	return false;
    }


    /** 启动时的广告展示类型 */
    public static final int START_TYPE_SPLASH = 0;
    public static final int START_TYPE_INTER = 1;
    public static final int START_TYPE_ALL = 2;
    /**
     * Network choice per placement, as AD_TYPE codes, overridable by splashtype, warterfalltype,
     * commenttype, pictype, bannertype, rewardtype and intertype; nwarterfalltype starts at
     * AD_TYPE_JH.
     */
    int nsplashtype=AD_TYPE_GDT;
    int nwarterfalltype=4;
    int ncommenttype = AD_TYPE_TT;
    int npictype = AD_TYPE_TT;
    int npicbannertype = AD_TYPE_BD;
    int nrewardtype = AD_TYPE_TT;
    int nintertype = AD_TYPE_TT;
    /**
     * Not read from the control JSON, so getStartType always returns START_TYPE_INTER.
     */
    private int mstarttype=START_TYPE_INTER;
    public int getSplashType(){
        return nsplashtype;
    }
    public int getPicBannerType(){
        return npicbannertype;
    }
    public int getStartType(){
        return mstarttype;
    }

    public int getInterType(){
        return nintertype;
    }
    public int getRewardType(){
        return nrewardtype;
    }

    /**
     * Returns at once when there is no splash info or the image is already cached; otherwise
     * downloads on a pool thread.
     */
    public void downLocalSplashImage() {
		if (localSplashInfo == null)
			return;

		final String path = getLocalSplashImagePath();
		if (KwFileUtils.isExist(path)) {
			return;
		}

		MessageManager.Runner r = new MessageManager.Runner() {

			@Override
			public void call() {
				// Downloads to a _temp file and copies to the final path only on success, so
				// isLocalSplashReady never sees a partial image.
				String datafile = KwDirs.getDir(21)
						+ localSplashInfo.strImgUrl.hashCode()
						+ "_temp."
						+ KwFileUtils
								.getFileExtension(localSplashInfo.strImgUrl);
				HttpSession httpSession = new HttpSession();
				boolean bSuccess = httpSession.download(
						localSplashInfo.strImgUrl, datafile);
				if (bSuccess) {
					KwFileUtils.fileCopy(datafile, path);
					KwFileUtils.deleteFile(datafile);
				}
			}
		};

		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
	}
    
    /**
     * Records the click, then either starts an APK download with the splash URL, title and size,
     * or opens LocalSplashActivity with extras url and t; that activity is launched from
     * MainActivity's instance, not from the given activity.
     */
    public void ClickLocalSplash(Activity activity)
    {
    	if(localSplashInfo == null)
    		return;
		UmengEventTracker.trackClickLocalSplash(localSplashInfo.strTitle);
    	if(localSplashInfo.bClickDown)
    	{
			SysTaskUtils.downloadAndInstallApk(
					activity,
					"腐次元",
					localSplashInfo.strToUrl,
					localSplashInfo.strTitle, localSplashInfo.filesize);
			BaseToast.show("开始下载 " + localSplashInfo.strTitle);
    	}
    	else
    	{
    		Intent intent = new Intent(MainActivity.getInstance(), LocalSplashActivity.class);
            intent.putExtra("url", localSplashInfo.strToUrl);
            intent.putExtra("t", localSplashInfo.strTitle);
            MainActivity.getInstance().startActivity(intent);
    	}
    }

    public boolean showReadComicBanner(){

        // This and the feed checks below also require ads not closed, no active delay and
        // mbDuoLoadFail false.
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowReadComicBanner;
    }
    public boolean showComicInfoFeed(){

        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowComicInfoFeed;
    }
    public boolean showSplash(){

        // Users who removed ads (removeadv) or have vipstatus 1 never get a splash, whatever the
        // remote switches say.
        boolean tmp = ConfMgr.getBoolValue("appconfig","removeadv",false);
        int tmpvip = ConfMgr.getIntValue("appconfig", "vipstatus", 0);
        if(tmp || tmpvip == 1)
            return false;
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowSplash && lastShowSplashEnoughLong();
    }
    public boolean showShortcomicFeedAd() {
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowShortcomicFeedAd;
    }

    public boolean showFutuFeedAd()
    {
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowFuTuFeedAd;
    }
    public boolean showLifeFeedAd()
    {
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && mbShowLifeFeedAd;
    }

    public boolean showAnimFeedAd(){
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowAnimFeedAd;
    }

    public boolean showPicPreviewFeedAd(){
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowPicPreviewFeedAd;
    }
    public boolean showAnimPageFeedAd(){
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowAnimPageAd;
    }
    public boolean showPicListFeedAd(){
        return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowPicListFeedAd;
    }
    /**
     * Unlike the feed checks, this one does not test mbDuoLoadFail.
     */
    public boolean isShowInterAd(){
        return !mbCloseAd && m_bShowInterstitialAd && !mbDelayShow;
    }
    /**
     * Stamps the splash time so lastShowSplashEnoughLong holds off the next splash;
     * onShowMainInter sets the same stamp.
     */
    public void onShowSplash(String strUnitId){
        UmengEventTracker.trackFeedAdShow(strUnitId);
        m_dateLastShowPlash=new KwDate();
    }
    
    public boolean isDelayShowAD(){
        return mbDelayShow;
    }
    public void closeAllAd(){
        mbCloseAd =true;
    }
    public int getReaderFeedPosition(){
        return m_readerFeedPosition;
    }
    /**
     * Values under 2 are treated as unset and replaced by 60 for good, so 0 gives 60000 ms and 30
     * gives 30000 ms.
     */
    public int getFeedChangeIntervalTimeMilisecond(){
        if(m_lFeedChangeIntervalTime<2){
            m_lFeedChangeIntervalTime=60;
        }
        return m_lFeedChangeIntervalTime*1000;
    }
    /**
     * True on first use, then only when KwDate.sub(...,1) since the last stamp exceeds
     * m_splashshowinter; with the default 600, a difference of exactly 600 still returns false.
     */
    private boolean lastShowSplashEnoughLong(){
        if(m_dateLastShowPlash==null)
            return true;
        KwDate now =new KwDate();
        long interSecond = now.sub(m_dateLastShowPlash,1);
        if(interSecond<=m_splashshowinter){
            return false;
        }
        return true;
    }
    
    public int welcomeShowMiliSeconds(){
        return m_iWelcomeShowMiliSeconds;
    }
    
    public int welcomeBottomID(){
        return m_iWelcomeBottomID;
    }
    
    public int welcomeID(){
        return m_iWelcomeID;
    }

    /**
     * Missing or empty keys keep the caller's default; otherwise StringUtils.String2Int parses the
     * text with defVal as its fallback.
     */
    int mapIntValue(Map<String, String> m, String key, int defVal){
        String v = m.get(key);
        if(!TextUtils.isEmpty(v)){
            return StringUtils.String2Int(v, defVal);
        }
        return defVal;
    }

    /**
     * Booleans arrive as numbers: 0 gives false and any other integer, such as 1 or 2, gives true;
     * missing or empty keeps defVal.
     */
    boolean mapBoolValue(Map<String, String> m, String key, boolean defVal){
        String v = m.get(key);
        if(!TextUtils.isEmpty(v)){
            int r = StringUtils.String2Int(v, defVal?1:0);
            return (r!=0);
        }
        return defVal;
    }

    /**
     * Empty strings count as missing, so the config cannot set a value to an empty string.
     */
    String mapStringVaule(Map<String, String> m, String key, String defaultVal){
        String s = m.get(key);
       if( TextUtils.isEmpty(s))
           return defaultVal;
       return s;
    }
    /**
     * Applies the control JSON over the current fields. A missing key keeps the present value, so
     * a partial config patches rather than resets, with two exceptions: a missing
     * delayshow_<versionCode> turns delay off and a missing vipcoder sets vipcode to null. Empty
     * input or JSON that JsonUtils cannot map changes nothing.
     */
    private void parseADControlInfo(String strControlJson){
        if(TextUtils.isEmpty(strControlJson)){
            return;
        }
        Map<String, String> m =JsonUtils.jsonToMap(strControlJson);
        if(m==null){
            return;
        }
       
        m_bShowDramaAD = mapBoolValue(m,"show_dramaad", m_bShowDramaAD);

        m_readerFeedPosition=mapIntValue(m,"read_ad_position", m_readerFeedPosition);
        m_readerFeedStrategy=mapIntValue(m, "read_ad_strategy", m_readerFeedStrategy);

        m_lFeedShowIntervalTime=mapIntValue(m, "read_ad_show_interval_time",m_lFeedShowIntervalTime);
        m_iFeedStartPos=mapIntValue(m, "read_ad_show_start_position", m_iFeedStartPos);
        m_iFeedInterval=mapIntValue(m, "read_ad_show_position_interval",m_iFeedInterval);
        m_lFeedChangeIntervalTime=mapIntValue(m, "read_ad_change_interval_time",m_lFeedChangeIntervalTime);
        m_iOneADUseCount=mapIntValue(m, "one_ad_use_count", m_iOneADUseCount);
        m_iADPreComicRead=mapIntValue(m, "ad_pre_comic_read", m_iADPreComicRead);
        
        m_bShowInterstitialAd =mapBoolValue(m, "read_show_inter_ad", m_bShowInterstitialAd);
        m_bShowMainBanner=mapBoolValue(m, "main_banner1", m_bShowMainBanner);

        m_bShowPicBanner=mapBoolValue(m, "pic_banner", m_bShowPicBanner);

        m_bShowComicInfoFeed=mapBoolValue(m, "info_feed_ad",m_bShowComicInfoFeed);
        m_bShowReadComicAd=mapBoolValue(m, "read_comic_ad",m_bShowReadComicAd);
        m_bShowReadComicBanner=mapBoolValue(m, "read_comic_banner1", m_bShowReadComicBanner);
        
        // A non-zero value asks for delay for this version code, which is then kept only while
        // isDelayShow holds, that is on a listed channel within the first 300 minutes after
        // install.
        String sv =m.get("delayshow_"+ AppInfo.VERSION_CODE);
        if(!TextUtils.isEmpty(sv)){
            int v = StringUtils.String2Int(sv, 1);
            mbDelayShow =(v!=0);
            // 版本延时是否展示广告
            if(mbDelayShow) {
                mbDelayShow = isDelayShow();
            }
        }else{
            mbDelayShow =false;
        }
        // 广告类型展示
        nsplashtype = mapIntValue(m,"splashtype",nsplashtype);
        nintertype = mapIntValue(m, "intertype", nintertype);
        nrewardtype = mapIntValue(m,"rewardtype",nrewardtype);
        npicbannertype = mapIntValue(m,"bannertype",npicbannertype);
        nwarterfalltype = mapIntValue(m,"warterfalltype",nwarterfalltype);
        ncommenttype = mapIntValue(m,"commenttype",ncommenttype);
        npictype = mapIntValue(m,"pictype", npictype);
        // Key is delayshow_baidu_ followed by the version code, e.g. delayshow_baidu_42 for
        // version code 42.
        String baiduDelayKey = "delayshow_"+"baidu"+"_"+AppInfo.VERSION_CODE;
        mbDelayBaiduShow =mapBoolValue(m, baiduDelayKey, mbDelayBaiduShow);

        m_bShowNovelFeedAd=mapBoolValue(m, "read_novel_ad1", m_bShowNovelFeedAd);
        mbShowLifeFeedAd=mapBoolValue(m, "life_feed_ad", mbShowLifeFeedAd);
        mInterAdPageMin =mapIntValue(m,"interad_page_min", mInterAdPageMin);
        mInterAdPageMax =mapIntValue(m,"interad_page_max", mInterAdPageMax);
        mGDTFeedAdPercent=mapIntValue(m, "gdt_feed_percent", mGDTFeedAdPercent);
        mGDTInterAdPercent=mapIntValue(m, "gdt_inter_percent", mGDTInterAdPercent);
        m_bShowLocalSplash=mapBoolValue(m, "showlocalsplash", m_bShowLocalSplash);

        m_splashshowinter=mapIntValue(m, "ssplashshowinter1", m_splashshowinter);
        // Passes null as the default, so a config without vipcoder clears vipcode.
        vipcode = mapStringVaule(m,"vipcoder",null);
        bshowviptry=mapBoolValue(m,"showviptry",bshowviptry);
        m_bShowShortcomicFeedAd = mapBoolValue(m,"show_shortcomic_feed_ad",m_bShowShortcomicFeedAd);
        m_bShowFuTuFeedAd = mapBoolValue(m,"show_futu_feed_ad1",m_bShowFuTuFeedAd);
        m_bShowPicPreviewFeedAd = mapBoolValue(m,"show_picpreview_feed_ad2",m_bShowPicPreviewFeedAd);

        m_bShowAnimFeedAd = mapBoolValue(m,"show_animfeed_ad1",m_bShowAnimFeedAd);
        m_bShowAnimPageAd = mapBoolValue(m,"show_animpage_ad",m_bShowAnimPageAd);
        m_animpageADInterval = mapIntValue(m,"animpagead_interval",m_animpageADInterval);
        m_bShowPicListFeedAd = mapBoolValue(m,"show_piclist_feed_ad",m_bShowPicListFeedAd);
        m_catListADInterval = mapIntValue(m,"catlistad_interval",m_catListADInterval);
        m_commentListADInterval = mapIntValue(m,"commentad_interval",m_commentListADInterval);
        m_commentadstart = mapIntValue(m,"commentadstart",m_commentadstart);
        m_animListADInterval =mapIntValue(m,"animlistad_interval",m_animListADInterval);
        m_lifeListADInterval =mapIntValue(m,"lifelistad_interval",m_lifeListADInterval);
        m_picpreviewADInterval = mapIntValue(m,"picpreviewADInterval1",m_picpreviewADInterval);

        bdfeedimgx = mapIntValue(m,"bdfeedimgx",bdfeedimgx);
        bdfeedimgy = mapIntValue(m,"bdfeedimgy",bdfeedimgy);
        bVipSection = mapBoolValue(m,"vipsection",bVipSection);
        ballVipSection = mapBoolValue(m,"allvipsection",ballVipSection);
        bUserComicAuth = mapBoolValue(m,"usercomicauth",bUserComicAuth);
        bRemoveAdSale = mapBoolValue(m,"removeadsale",bRemoveAdSale);
        mblifeUseTTAD =mapBoolValue(m,"lifeusettad", mblifeUseTTAD);

        mbCommentUseTTAD =mapBoolValue(m,"lifeusettad2", mbCommentUseTTAD);

        // Nested objects come out of the map as strings and are parsed on their own;
        // localSplashInfo is replaced only when this key is non-empty.
        String lscontrol =m.get("localsplashinfo");
        if(!TextUtils.isEmpty(lscontrol))
        {
        	parseLocalSplashInfo(lscontrol);
        }
        String adinfo = m.get("adinfo");
        if (!TextUtils.isEmpty(adinfo))
        	parseADInfo(adinfo);
    }

    /**
     * Replaces each static app or unit ID whose key is non-empty. SDKs and controllers already set
     * up in onCreate keep the IDs they were given; later calls such as getBanner, getGDTBanner and
     * loadRewardAd read the new values.
     */
    private void parseADInfo(String json)
    {
    	if(TextUtils.isEmpty(json))return;
    	Map<String , String> m = JsonUtils.jsonToMap(json);
    	if(m==null)
    		return;
    	GdtMobAd_APP_ID = mapStringVaule(m, "gdt_appid", GdtMobAd_APP_ID);
    	GDT_MOB_SPLASH_ID = mapStringVaule(m, "gdt_splash", GDT_MOB_SPLASH_ID);
    	GDT_MOB_LIST_FEED_ID = mapStringVaule(m, "gdt_feed", GDT_MOB_LIST_FEED_ID);
    	GDT_BANNER = mapStringVaule(m,"gdt_banner",GDT_BANNER);
    	GDT_INTERAD = mapStringVaule(m,"gdt_interad",GDT_INTERAD);

    	TTAD_APP_ID = mapStringVaule(m, "tt_appid", TTAD_APP_ID);
    	TT_MOB_SPLASH_ID = mapStringVaule(m, "tt_splash", TT_MOB_SPLASH_ID);
    	TT_MOB_FEED_ID = mapStringVaule(m, "tt_feed", TT_MOB_FEED_ID);
    	TT_MOB_VIDEO_ID = mapStringVaule(m, "tt_video", TT_MOB_VIDEO_ID);
    	TT_MOB_FULLAD_ID = mapStringVaule(m, "tt_full", TT_MOB_FULLAD_ID);
    	TT_REWARD_VIDEO_ID = mapStringVaule(m, "tt_reward", TT_REWARD_VIDEO_ID);
    	TT_BANNER_ID = mapStringVaule(m,"tt_banner",TT_BANNER_ID);
    	TT_INTER_ID = mapStringVaule(m,"tt_inter", TT_INTER_ID);

    	JHAD_APP_ID = mapStringVaule(m, "jh_appid", JHAD_APP_ID);
    	JH_MOB_SPLASH_ID = mapStringVaule(m, "jh_splash", JH_MOB_SPLASH_ID);
    	JH_MOB_FEED_ID = mapStringVaule(m, "jh_feed", JH_MOB_FEED_ID);
    	JH_MOB_PIC_FEED_ID = mapStringVaule(m, "jh_picfeed", JH_MOB_PIC_FEED_ID);
    	JH_MOB_COMMENT_FEED_ID = mapStringVaule(m, "jh_comment", JH_MOB_COMMENT_FEED_ID);
    	JH_INTERAD = mapStringVaule(m, "jh_inter", JH_INTERAD);

    	BDAD_APP_ID = mapStringVaule(m, "bd_appid", BDAD_APP_ID);
    	BD_MOB_SPLASH_ID = mapStringVaule(m, "bd_splash", BD_MOB_SPLASH_ID);
    	BD_INTERAD = mapStringVaule(m, "bd_interad", BD_INTERAD);
    	BD_REWARD_AD = mapStringVaule(m,"bd_reward",BD_REWARD_AD);
    	BD_MOB_FEED_ID = mapStringVaule(m, "bd_feed", BD_MOB_FEED_ID);
    	BD_BANNER_ID = mapStringVaule(m, "bd_banner", BD_BANNER_ID);
    }

    private void parseLocalSplashInfo(String json)
    {
    	if(TextUtils.isEmpty(json))
    		return;
    	Map<String, String>m = JsonUtils.jsonToMap(json);
    	if(m== null)
    		return;
    	
    	// A new object every time, so fields missing from the new JSON fall back to empty text,
    	// false and 0 rather than to earlier values.
    	localSplashInfo = new LocalSplashInfo();
    	localSplashInfo.strTitle = mapStringVaule(m, "t", "");
    	localSplashInfo.strImgUrl = mapStringVaule(m, "imgurl", "");
    	localSplashInfo.strToUrl = mapStringVaule(m, "url", "");
        localSplashInfo.bClickDown = mapBoolValue(m, "down", false);
        localSplashInfo.filesize = mapIntValue(m,"size", 0);
    }
    public boolean shouldShowCommentAD()
    {
     return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowCommentFeed;

    }
    /**
     * Depends only on ad_pre_comic_read being 1 and on mbDuoLoadFail, not on mbCloseAd or the
     * delay flag.
     */
    public boolean shouldShowPreComicReadAD(){
        return !mbDuoLoadFail&& m_iADPreComicRead==1;
    }
    public boolean shouldShowReadComicAD(){
        // The reading-page feed ad and the reading-page banner exclude each other: a true banner
        // switch turns this off.
        return !mbCloseAd && !mbDuoLoadFail && m_bShowReadComicAd && !m_bShowReadComicBanner;
    }
    public boolean shouldShowReadNovelAD(){
        return !mbCloseAd && !mbDuoLoadFail && m_bShowNovelFeedAd;
    }
    /**
     * Must run on the main thread, and the callback asserts the same before parsing. Cache reads
     * and writes are off so each call fetches the server copy.
     */
    public void downloadADControl(){
        KwDebug.mustMainThread();
        if(mbDuoLoadFail){
            return;
        }
        GaoINet net=new GaoINet();
        net.setCacheReadAllowed(false);
        net.setCacheWriteAllowed(false);
        String url=g_strADControlURL+"?"+ UrlManagerUtils.getUrlSuffix();
        net.requestAsync(url, new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String strResponse) {
                KwDebug.mustMainThread();
                parseADControlInfo(strResponse);
                // Only non-empty responses are saved to ad_json, which onCreate prefers over the
                // bundled asset on the next launch.
                if (!TextUtils.isEmpty(strResponse))
                    ConfMgr.setStringValue("appconfig","ad_json",strResponse,false);
            }
        });
    }
    /**
     * 通过反射创建列表项实例，类需继承 CommonItem，失败时返回 null
     */
    public static  <T extends CommonItem> T createInstance(Class<T> objClass){
        // Class.newInstance needs an accessible no-argument constructor; anything it throws is
        // swallowed so the caller sees null.
        T t =null;
        try{
            t = objClass.newInstance();
        }catch (Exception e){ }
            return t;
    }
    /**
     * Forwards the click to the row's FeedAD and returns true so the caller skips its own
     * handling; rows without an ad return false.
     */
    public boolean doADClick(CommonItem item,View v){
        if(item!=null&& item.feedad!=null){
            ((FeedAD)item.feedad).onClick(v);
            return true;
        }
        return false;
    }
    /**
     * Maps a position in a list with ad rows to the index it would have without them by
     * subtracting the ad rows before it; e.g. rows [item, ad, item, ad, item] with pos 4 see ads
     * at 1 and 3 and give 2.
     */
    public  <T extends CommonItem> int getRealPos(List<T> list,int pos){
        int realindex = pos;
        for(int i=0;i<Math.min(list.size(),pos);i++){
            if(list.get(i).feedad !=null)
                realindex--;
        }
        return realindex;
    }
    /**
     * Adds one for each ad row among the first pos entries; e.g. rows [item, ad, item, ad, item]
     * with pos 3 see the ad at 1 and give 4.
     */
    public <T extends CommonItem>int getADPos(List<T> list, int pos){
        int adindex =pos;
        for(int i=0;i<Math.min(list.size(),pos);i++){
            if(list.get(i).feedad!=null){
                adindex++;
            }
        }
        return adindex;
    }

    /**
     * Gated by the delay and load-fail flags only, not by mbCloseAd.
     */
    public FeedAD getFeedRes(){
        if(!mbDelayShow && !mbDuoLoadFail){
            return  mgdtComicAdCtrl.getFeed();
        }
        return null;
    }
    private boolean isFeedUseGDT(){
        int tmp =  new Random().nextInt(100);
        if(tmp<mGDTFeedAdPercent){
            return true;
        }
        return false;
    }
    private boolean isInterUseGDT(){
        return true;
    }

    /**
     * Picks the controller for nwarterfalltype; codes without a controller leave null, which makes
     * addWaterfallFeedToList stop inserting.
     */
    private FeedAD getWaterFallFeed(){
        FeedAD readfeed = null;
        switch (nwarterfalltype){
            case AD_TYPE_BD: readfeed = mbdFeeddAdCtrl.getFeed();break;
            case AD_TYPE_TT: break;
            case AD_TYPE_JH: readfeed = mjuheFeedAdCtrl.getFeed();break;
            case AD_TYPE_GDT: readfeed = mgdtListFeedAdCtrl.getFeed();break;
        }
        return readfeed;
    }
    /**
     * Baidu uses the comment controller, while GDT shares the list-feed controller with the
     * waterfall; other codes return null.
     */
    private FeedAD getCommentFeed(){
        FeedAD feedAD =null;
        switch (ncommenttype){
            case AD_TYPE_BD: feedAD = mbdFeedCommentAdCtrl.getFeed();break;
            case AD_TYPE_TT: feedAD= mttFeedAdCtrl.getFeed();break;
            case AD_TYPE_JH:feedAD = mjuheCommentAdCtrl.getFeed();break;
            case AD_TYPE_GDT: feedAD = mgdtListFeedAdCtrl.getFeed();break;
        }
        return feedAD;
    }
    /**
     * Puts an ad at a chapter's first and last position; with total 30, positions 0 and 29 get
     * one. With total 1 both tests hit position 0.
     */
    private FeedAD getFeedForReaderStrategyA(int total, int pos){
        /** 策略1
         * 在章节首部位置展示一个广告位，在章节尾部展示一个广告信息。
         */
        if(pos ==0 || pos ==total-1 ){
            return mgdtComicAdCtrl.getFeed();
        }
        return null;
    }
    private FeedAD getFeedForReaderStrategyB(int pos){
        KwDate now =new KwDate();
        if(m_dateLastShowReaderFeed==null){
            m_dateLastShowReaderFeed=now;
        }
        if(m_iFeedInterval<=0){
            m_iFeedInterval=20;
        }
        // Positions from m_iFeedStartPos on, every m_iFeedInterval, qualify: start 3 and interval
        // 5 give 3, 8, 13, and anything before 3 or between steps returns null. Only qualifying
        // positions take an ad from the controller.
        if(pos<m_iFeedStartPos || (pos-m_iFeedStartPos)%m_iFeedInterval!=0){
            return null;
        }
        FeedAD readfeed = mgdtComicAdCtrl.getFeed();
        if(readfeed!=null){
            // Stamped only when an ad was actually handed out.
            m_dateLastShowReaderFeed=now;
        }
        return readfeed;
    }
    /**
     * Public entry for reader ads: null while delayed or after a load failure, otherwise the
     * configured strategy decides.
     */
    public FeedAD getStrategyFeed(int total,int pos){
        if(!mbDelayShow && !mbDuoLoadFail){
            return getFeedForReader(total,pos);
        }
        return null;
    }
    private FeedAD getFeedForReader(int total,int pos){
        FeedAD readfeed=null;
        switch(m_readerFeedStrategy){
            case 1:{
                readfeed = getFeedForReaderStrategyA(total,pos);
            }break;
            case 2:{
                readfeed = getFeedForReaderStrategyB(pos);
            }break;
            default:
        }
        return readfeed;
    }
    public FeedAD getComicInfoTTDrawAd(){
        return mttFeedAdCtrl.getFeed();
    }
    /**
     * There is no GDT branch here, so npictype 2 returns null like an unknown code.
     */
    private FeedAD getPicListFeed(){
        FeedAD feedAD =null;
        switch (npictype){
            case AD_TYPE_BD: feedAD =mbdFeedCommentAdCtrl.getFeed();break;
            case AD_TYPE_JH: feedAD = mjuhePicAdCtrl.getFeed();break;
            case AD_TYPE_TT: feedAD =mttFeedAdCtrl.getFeed(); break;
        }
        return feedAD;
    }
    public FeedAD getJHPicAd(){
        return mjuhePicAdCtrl.getFeed();
    }
    /**
     * 用于图片列表详情中添加广告
     * 注意如果list 中已含有广告，将自动清空之前的
     */
    public  <T extends CommonItem> void addFeedToPicList(List<T> list,Class<T> objClass){
        if(list==null){
            return;
        }
        // Removes old ad rows back to front so each removal cannot shift rows still to be visited;
        // then at most one new ad is appended at the end.
        for(int i=list.size()-1;i>=0;i--){
            if(list.get(i).feedad!=null){
                list.remove(i);
            }
        }
        T tmp= LocalADMgr.createInstance(objClass);
        tmp.feedad =getPicListFeed();
        if(tmp.feedad!=null){
            list.add(tmp);
        }
    }
    /**
     * 向列表对象添加广告，从第一个位置开始每隔 adingore 个添加一个
     */
    public  <T extends CommonItem> void addADToFeedCommentList(List<T> list,Class<T> objClass,int adingore){
        if(list ==null || list.size()<3)
            return;
        int startpostion = 0;
        // Inserting at i pushes the row at i down one, and the loop re-reads list.size(), so ads
        // land at 0, adingore, 2×adingore with adingore−1 content rows between them. Example: 10
        // rows and adingore 5 give ads at 0, 5 and 10 and a final size of 13. adingore must be
        // positive.
        for(int i = startpostion;i<list.size();i+=adingore){
            // Slots already holding an ad are skipped, so repeating the call with the same stride
            // adds nothing twice.
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            if(mblifeUseTTAD){
                tmp.feedad =getCommentFeed();
                // Falls back to getFeed when the comment network has nothing ready.
                if(tmp.feedad ==null){
                    tmp.feedad = getFeed();
                }
            }else {
                tmp.feedad = getFeed();
            }
            // The first missing ad ends the pass; ads inserted before it stay in the list.
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }
    public  <T extends CommonItem> void addADToCommentList(List<T> list,Class<T> objClass,int adingore){
        // Needs at least 7 rows; the first ad goes at m_commentadstart, default 4.
        if(list ==null || list.size()<7)
            return;
        int startpostion = m_commentadstart;
        for(int i = startpostion;i<list.size();i+=adingore){
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            tmp.feedad =getCommentFeed();
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }
    public <T extends CommonItem> void addFullVideoAdToList(List<T> list,Class<T> objClass,int adingore,int startpostion){
        if(list == null)
            return;
        // Ads start one past startpostion, so the list must hold more than startpostion+1 rows.
        if(list.size()<= startpostion+1)
            return;
        for(int i = startpostion+1;i<list.size();i+=adingore){
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            tmp.feedad =mttVideoFeedAdCtrl.getFeed();
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }
    /**
     * startIntervel is both first index and stride and must be positive; e.g. 4 with 10 rows
     * inserts at 4 and then at 8 of the grown list.
     */
    public <T extends CommonItem> void addFullAdToList(List<T> list,Class<T> objClass,int startIntervel){
        if(list ==null || list.size()<startIntervel)
            return;
        int startpostion = startIntervel;
        for(int i = startpostion;i<list.size();i+=startIntervel){
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            tmp.feedad =mgdtFullFeedAdCtrl.getFeed();
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }
    public <T extends CommonItem> void addWaterfallFeedToList(List<T> list,Class<T> objClass,int adingore){
        if(list ==null || list.size()<adingore)
            return;
        // Same stride insertion as the other add methods, starting at row 3 with the network
        // chosen by nwarterfalltype.
        int startpostion = 3;
        for(int i = startpostion;i<list.size();i+=adingore){
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            tmp.feedad =getWaterFallFeed();
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }
    public <T extends CommonItem> void addLifeFeedToList(List<T> list,Class<T> objClass,int adingore){
        if(list ==null || list.size()<adingore)
            return;
        // Life lists start at row 2; the network choice matches addADToFeedCommentList.
        int startpostion = 2;
        for(int i = startpostion;i<list.size();i+=adingore){
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            if(mblifeUseTTAD){
                tmp.feedad =getCommentFeed();
                if(tmp.feedad ==null){
                    tmp.feedad = getFeed();
                }
            }else {
                tmp.feedad = getFeed();
            }
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }
    public <T extends CommonItem> void addFeedToList(List<T> list,Class<T> objClass,int adingore){
        if(list ==null || list.size()<adingore)
            return;
        int startpostion = 3;
        for(int i = startpostion;i<list.size();i+=adingore){
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            tmp.feedad =getFeed();
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }
    public <T extends CommonItem> void addAdToShortcomicList(List<T> list,Class<T> objClass,int adingore){
        if(list ==null || list.size()<adingore)
            return;
        // Uses the dedicated short-comic GDT controller, starting at row 3.
        int startpostion = 3;
        for(int i = startpostion;i<list.size();i+=adingore){
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            tmp.feedad =mgdtShortComicAdCtrl.getFeed();
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }
    /**
     * Fixed offsets; addFullToListFrompPos adds getPicPreviewStartPos to its own offset.
     */
    public int getPicPreviewStartPos(){
        return 4;
    }
    public int getVideoAdStartPos(){
        return 3;
    }
    public <T extends CommonItem> void addFullToListFrompPos(List<T> list,Class<T> objClass,int picindex ,int adingore){
          // First ad slot is 4 + adingore; e.g. adingore 2 gives 6.
          int  adstartindex =getPicPreviewStartPos()+adingore;
          if(list==null||list.size()<adstartindex)
              return;

            // Clears earlier ad rows; i-- re-checks the index that the next row has just shifted
            // into.
            for(int i = 0;i<list.size();i++){
                if(list.get(i).feedad!=null){
                    list.remove(i--);
                }
            }

        // Slots repeat every m_picpreviewADInterval (default 10, key picpreviewADInterval1, must
        // be positive) and those before picindex are skipped, so ads only go at or after the
        // picture being viewed. Example: start 6, interval 10, picindex 12 skips 6 and inserts at
        // 16, then at 26 of the grown list.
        for(int i =adstartindex;i<list.size();i+=m_picpreviewADInterval){
            if(i<picindex)
                continue;
            if(list.get(i).feedad!=null){
                continue;
            }
            T tmp= LocalADMgr.createInstance(objClass);
            tmp.feedad =mttFullVideoFeedAdCtrl.getFeed();
            if(tmp.feedad==null)
                return;
            list.add(i,tmp);
        }
    }

    /**
     * Image size defaults for Baidu feed ads, overridable by bdfeedimgx and bdfeedimgy; listadimgx
     * and listadimgy (16:9) have no config key.
     */
    public int bdfeedimgx = 600;
    public int bdfeedimgy = 400;
    public int listadimgx =16;
    public int listadimgy=9;
    private int m_catListADInterval=8;
    private boolean m_bShowShortcomicFeedAd = true;
    private boolean m_bShowFuTuFeedAd = true;
    private boolean m_bShowPicPreviewFeedAd = true;
    private boolean m_bShowAnimFeedAd = true;
    private boolean m_bShowAnimPageAd = true;
    private int m_animListADInterval=8;
    private int m_lifeListADInterval=7;
    private int m_animpageADInterval=5;
    private boolean m_bShowPicListFeedAd = true;
    private int m_picpreviewADInterval=10;
    /**
     * Must run before initAds and before any reward or feed request, since it creates the TT
     * manager and configures every controller. The saved ad_json, or adcontrol.json from assets on
     * first run, is parsed before SDK setup, so the IDs used here come from the last known config.
     */
    public void onCreate(Activity act) {
        String strLastControl = ConfMgr.getStringValue("appconfig", "ad_json", "");
        if(TextUtils.isEmpty(strLastControl)){
            strLastControl = readAssetsFile("adcontrol.json");
        }                
        parseADControlInfo(strLastControl);
        // The fetch is async; its result updates the fields and ad_json, but the SDKs and
        // controllers below have already taken their IDs.
        downloadADControl();
        m_activity = act;
        BDAdConfig baiduAdConfig = new BDAdConfig.Builder().setAppsid(BDAD_APP_ID).build(m_activity);
        baiduAdConfig.init();
        ttAdManager =  TTAdSdk.init(m_activity.getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId(TTAD_APP_ID)
                        .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName("腐次元")
                        .titleBarTheme(1)
                        .allowShowNotify(false) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                        .debug(false)
                        .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .build());

        // ttAdNative is the handle that loadRewardAd and initAds test for null.
        ttAdNative = ttAdManager.createAdNative(m_activity);
        // 通过SdkConfiguration构造初始化参数，并且只调用一次init
        SdkConfiguration configuration = new SdkConfiguration.Builder()
                .setAppName("com.zenbedor.funvking")
                .build();
        // 初始化StartAd
        AdRequest.init(App.getInstance(), configuration);
        GDTADManager.getInstance().initWith(m_activity, GdtMobAd_APP_ID);
        // The last two arguments differ per placement: Baidu controllers get 2 and 1, the GDT list
        // gets 1 and m_iOneADUseCount, TT feed gets AD_TYPE_TT, the TT video ones AD_TYPE_JH, and
        // the JH ones 6.
        mbdFeeddAdCtrl.onCreate(m_activity,BDAD_APP_ID, BD_MOB_FEED_ID,2,1);
        mbdFeedCommentAdCtrl.onCreate(m_activity,BDAD_APP_ID, BD_MOB_FEED_ID,2,1);

      
        mgdtListFeedAdCtrl.onCreate(m_activity,GdtMobAd_APP_ID,GDT_MOB_LIST_FEED_ID,1,m_iOneADUseCount);

        mttFeedAdCtrl.onCreate(m_activity,TTAD_APP_ID,TT_MOB_FEED_ID,AD_TYPE_TT,1);

        mttVideoFeedAdCtrl.onCreate(m_activity,TTAD_APP_ID,TT_MOB_VIDEO_ID,AD_TYPE_JH,1);
        mttFullVideoFeedAdCtrl.onCreate(m_activity,TTAD_APP_ID,TT_MOB_FULLAD_ID,AD_TYPE_JH,1);

        mjuheFeedAdCtrl.onCreate(m_activity,JHAD_APP_ID,JH_MOB_FEED_ID,6,1);
        mjuheCommentAdCtrl.onCreate(m_activity,JHAD_APP_ID,JH_MOB_COMMENT_FEED_ID,6,1);
        mjuhePicAdCtrl.onCreate(m_activity,JHAD_APP_ID,JH_MOB_PIC_FEED_ID,6,1);
    }
    /**
     * Returns if onCreate has not run (ttAdNative null) or the user removed ads or is VIP;
     * otherwise starts loading only the controllers the current config uses.
     */
    public void initAds(){
        if(ttAdNative == null)
            return;
        boolean removead = ConfMgr.getBoolValue("appconfig","removeadv",false);
        int tmpvip = ConfMgr.getIntValue("appconfig", "vipstatus", 0);
        if(removead || tmpvip == 1){
            return;
        }
        mbdFeeddAdCtrl.init();
        mbdFeedCommentAdCtrl.init();
        // Waterfall and comment JH controllers start only when their placement selects them; both
        // Baidu controllers and the JH picture controller always start.
        if(nwarterfalltype ==AD_TYPE_GDT){
            mgdtListFeedAdCtrl.init();
        }
        if(nwarterfalltype ==AD_TYPE_JH){
            mjuheFeedAdCtrl.init();
        }
       if(ncommenttype ==AD_TYPE_JH){
           mjuheCommentAdCtrl.init();
       }
        mjuhePicAdCtrl.init();

        if(m_bShowPicPreviewFeedAd){
            mttFullVideoFeedAdCtrl.init();
        }

         // TT feed and video controllers start 5000 ms later through MessageManager rather than at
         // once.
         MessageManager.getInstance().asyncRun(5000, new MessageManager.Runner() {
             @Override
             public void call() {
                 mttFeedAdCtrl.init();
                 mttVideoFeedAdCtrl.init();
             }
         });
    }
    /**
     * Builds a GDT banner from the current static IDs and starts its load; the caller places the
     * view. All such banners share the listener below, whose callbacks do nothing.
     */
    public UnifiedBannerView getGDTBanner(Activity act){
        UnifiedBannerView adView = new UnifiedBannerView(act, GdtMobAd_APP_ID, GDT_BANNER,bannerlistner);
        adView.loadAD();
        return adView;
    }
    UnifiedBannerADListener bannerlistner =new UnifiedBannerADListener() {
        @Override
        public void onNoAD(AdError adError) {

        }

        @Override
        public void onADReceive() {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADClosed() {

        }

        @Override
        public void onADClicked() {

        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADOpenOverlay() {

        }

        @Override
        public void onADCloseOverlay() {

        }
    };

    /**
     * Returns null once ads are closed; otherwise a Baidu banner bound to MainActivity's instance
     * with BD_BANNER_ID, whose only active callback logs an onBannerClick analytics event.
     */
    public View getBanner() {
        if(mbCloseAd){
            return null;
        }
        final AdView adView = new AdView(MainActivity.getInstance(), BD_BANNER_ID);
        adView.setListener(new AdViewListener() {
            public void onAdReady(AdView adView) {

            }

            public void onAdShow(JSONObject response) {

            }

            public void onAdClick(JSONObject response) {
                MobclickAgent.onEvent(App.getInstance(),"onBannerClick");
            }

            public void onAdFailed(String reason) {
            }

            public void onAdSwitch() {
            }

            @Override
            public void onAdClose(JSONObject response) {

            }

            public void onAdReady(com.facetouch.s.sdk.client.feedlist.AdView adView) {

            }

        });
        return adView;
    }

    public boolean isUseBaiduAD(){
        return true;
    }
    public boolean isUseBaiduBanner(){
        return true;
    }


    /**
     * Shows the cached TT reward video if one is loaded, drops the reference so it is never shown
     * twice, and requests the next; with nothing cached it only starts a load and tells the user.
     */
    public void showRewardAd(){
        if(mttRewardVideoAd !=null){
            BaseToast.show("视频完全看完可以分得5两肉");
            mttRewardVideoAd.showRewardVideoAd(m_activity);
            mttRewardVideoAd = null;
            loadRewardAd();
        }else{
            loadRewardAd();
            BaseToast.show("暂时没有视频可看哦");
        }
    }

    public  TTRewardVideoAd mttRewardVideoAd;
    /**
     * Both outcomes clear bloadingad so loadRewardAd can request again. On load, a pending
     * autoplay shows the ad in mRewardActivity at once and drops it; otherwise the ad is kept for
     * the next showRewardAd or showRewardAdActivity.
     */
    TTAdNative.RewardVideoAdListener rewardvideoListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int i, String s) {
            bloadingad=false;
            if(bAutoplayRewardVideo){
                bAutoplayRewardVideo = false;
                BaseToast.show("暂时没有视频可看哦");
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            bloadingad =false;
            mttRewardVideoAd =ttRewardVideoAd;
            mttRewardVideoAd.setRewardAdInteractionListener(rewardListener);
            if(bAutoplayRewardVideo){
                mttRewardVideoAd.showRewardVideoAd(mRewardActivity);
                mttRewardVideoAd = null;
            }

        }

        @Override
        public void onRewardVideoCached() {

        }
    };
    TTRewardVideoAd.RewardAdInteractionListener rewardListener= new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError() {
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
              // Points are granted only when the SDK verifies the reward.
              if(rewardVerify){
                  SocialMgr.getInstance().setRewardVideoScore();
              }
            }

            @Override
            public void onSkippedVideo() {
            }
        };
    /**
     * Guards against overlapping TT reward requests; set just before loadRewardVideoAd and cleared
     * in both listener outcomes.
     */
    boolean bloadingad;
    /**
     * Does nothing before onCreate or while a request is in flight, so repeated taps make a single
     * request.
     */
    public void loadRewardAd(){
        if(ttAdNative==null || bloadingad)
            return;
        com.bytedance.sdk.openadsdk.AdSlot adSlot = new com.bytedance.sdk.openadsdk.AdSlot.Builder()
                        .setCodeId(TT_REWARD_VIDEO_ID) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1) //请求广告数量
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("积分") //奖励的名称
                        .setRewardAmount(1)  //奖励的数量
                        .setUserID("")//用户id
                        .setOrientation(1) //期望视频的播放方向
                        .setMediaExtra("media_extra") //用户透传的信息
                        .build();
        // 加载广告
        bloadingad = true;
        ttAdNative.loadRewardVideoAd(adSlot, rewardvideoListener);
    }
    Activity mRewardActivity;
    boolean bAutoplayRewardVideo=false;
    /**
     * Baidu mode loads and plays a fresh ad; TT mode plays a cached ad or, if none, records the
     * activity and sets bAutoplayRewardVideo so the load callback plays it. Any other nrewardtype
     * does nothing.
     */
    public void showRewardAdActivity(Activity act){
        if(nrewardtype ==AD_TYPE_BD){
            showBaiduRewardAd(act);
        }else if(nrewardtype ==AD_TYPE_TT){
            if(mttRewardVideoAd !=null) {
                bAutoplayRewardVideo = false;
                mttRewardVideoAd.showRewardVideoAd(act);
                mttRewardVideoAd = null;
                loadRewardAd();
            }
            else{
                BaseToast.show("视频开始加载,请稍候");
                bAutoplayRewardVideo =true;
                mRewardActivity = act;
                loadRewardAd();
            }
        }
    }
    /**
     * The toast appears even when a Baidu load is already running, in which case no new ad is
     * made; mRewardVideoAd stays set until completion or failure.
     */
    public void showBaiduRewardAd(Activity act){

        BaseToast.show("视频开始加载,请稍候");
        if(mRewardVideoAd !=null){
            return;
        }
        mRewardVideoAd = new RewardVideoAd(act, BD_REWARD_AD, rewardVideoAdListener);
        mRewardActivity = act;
        mRewardVideoAd.load();
    }
    RewardVideoAd mRewardVideoAd;
    /**
     * Shows the ad as soon as its video has downloaded; completion clears the reference and grants
     * points, while failures clear it and tell the user.
     */
    RewardVideoAd.RewardVideoAdListener rewardVideoAdListener =new RewardVideoAd.RewardVideoAdListener(){
        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdClose(float v) {
        }

        @Override
        public void playCompletion() {
            mRewardVideoAd = null;

            SocialMgr.getInstance().setRewardVideoScore();
        }

        @Override
        public void onAdFailed(String s) {
            mRewardVideoAd = null;
            BaseToast.show("广告获取失败，请稍后再试");

        }

        @Override
        public void onVideoDownloadFailed() {
            mRewardVideoAd = null;
            BaseToast.show("广告获取失败，请稍后再试");
        }

        @Override
        public void onVideoDownloadSuccess() {
            mRewardVideoAd.show();
        }

        @Override
        public void onAdSkip(float v) {

        }

        @Override
        public void onAdLoaded() {

        }
    };
    private FeedAD getFeed(){
        return null;
    }
    /**
     * VIP and sale switches filled by parseADControlInfo from vipcoder, showviptry, vipsection,
     * allvipsection, usercomicauth and removeadsale.
     */
    public boolean bshowviptry =false;
    public String vipcode;
    public boolean bVipSection=true;
    public boolean ballVipSection=false;
    public boolean bUserComicAuth=false;
    public boolean bRemoveAdSale=false;

    /**
     * Shares the splash timestamp, so a main-screen interstitial also holds off the next splash
     * for m_splashshowinter.
     */
    public void onShowMainInter() {
        m_dateLastShowPlash = new KwDate();
    }

    /**
     * Hands off to InterAdControl only when interstitials are on, ads are not closed and no delay
     * is active.
     */
    public void showInterAd() {
        if(!isShowInterAd()){
            return ;
        }
        InterAdControl.getInstance().showInterAd();
    }

}
