/*
 * Runs the reward-ad gate for long audio tracks: it preloads a reward video, shows the membership
 * and watch-an-ad dialogs, and calls the stored DramaAdDelegate back once an ad is earned.
 * LocalADMgr.getRewardType() picks the path. Type 3 loads a TTRewardVideoAd ahead of time and
 * shows it on tap. Type 1 only marks itself ready, then creates, loads and shows a RewardVideoAd
 * when the user taps. badready is the readiness flag AudioPlayer checks; it is set on load and
 * cleared once an ad is shown or requested. Other reward types never become ready.
 */
package com.zenbedor.ui.music.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.ui.setting.VipInfoActivity;

public class DramaAdControl
{

    public interface DramaAdDelegate
    {
        void onADFinish(boolean bWatchFinished);
    }
    private static DramaAdControl instance;
    /**
     * Set by showDramaADTip and kept afterwards; reward callbacks report to the delegate set most
     * recently.
     */
    DramaAdDelegate curdelegate;

    public static DramaAdControl getInstance()
    {
        if(instance == null)
            instance = new DramaAdControl();
        return instance;
    }
    DramaAdControl()
    {
        
    }

    TTRewardVideoAd mttRewardVideoAd;
    RewardVideoAd mbdRewardVideoAd;
    boolean badready = false;
    /**
     * Does nothing while an ad is already ready. Otherwise it starts loading for the configured
     * reward type.
     */
    public void readyRewardAd()
    {
        if(badready) return;
        //加载广告
        loadRewardAd();
    }
    public boolean isADReady()
    {
        return badready;
    }
    AlertDialog curdialog;

    //音频流打开会员提醒
    public void showDramaVipTip()
    {
        Activity a = App.getInstance().getCurActivity();
        if (a == null)
            a = MainActivity.getInstance();

        // Falls back to MainActivity's instance when no current activity is known. This dialog is
        // not stored in curdialog and does not set curActivity.
        new AlertDialog.Builder(a)
                .setMessage("广播剧暂时只对会员用户开放")
                .setPositiveButton("开通会员", vipListener)
                .setNegativeButton("取消", null)
                .show().setCanceledOnTouchOutside(false);
    }


    /**
     * The activity the ad prompt was shown on. It later hosts the reward video and the ad error
     * dialog.
     */
    Activity curActivity;
    //非会员观看广告提醒
    public void showDramaADTip(DramaAdDelegate delegate)
    {
        // Dismisses any earlier prompt first, so only one watch-ad dialog is tracked at a time.
        if(curdialog != null)
            curdialog.dismiss();
        this.curdelegate = delegate;
        curActivity = App.getInstance().getCurActivity();
        if(curActivity == null)
            curActivity = MainActivity.getInstance();

        curdialog = new AlertDialog.Builder(curActivity)
        .setMessage("非会员需要观看一个广告视频才能继续收听，是否现在观看")
                .setPositiveButton("立即观看", watchAdListener)
                .setNeutralButton("开通会员", vipListener)
                .setNegativeButton("取消", null)
                .show();
        curdialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Shows the ad on the activity captured when the prompt appeared. If nothing is ready,
     * showRewardAdActivity returns and the tap has no effect.
     */
    DialogInterface.OnClickListener watchAdListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            curdialog = null;
            showRewardAdActivity(curActivity);
        }
    };
    /**
     * Looks the activity up again at click time, because the membership dialog never sets
     * curActivity.
     */
    DialogInterface.OnClickListener vipListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity a = App.getInstance().getCurActivity();
            if (a == null)
                a = MainActivity.getInstance();

            a.startActivity(new Intent(a, VipInfoActivity.class));
        }
    };
    /**
     * Proceeds only when badready is set, and uses the same type check as loading to pick the ad
     * path.
     */
    public void showRewardAdActivity(Activity a)
    {
        if(!badready) return;
        if(LocalADMgr.getInstance().getRewardType() == 3)
        {
            showTTReward(a);
        }
        else if(LocalADMgr.getInstance().getRewardType() == 1)
        {
            showBDReward(a);
        }
    }
    /**
     * Shows the preloaded ad once and drops it, so readyRewardAd must load a new one before the
     * next prompt can be offered.
     */
    private void showTTReward(Activity a)
    {
        if(mttRewardVideoAd != null)
        {
            mttRewardVideoAd.showRewardVideoAd(a);
            mttRewardVideoAd = null;
            badready=false;
        }
    }
    private void showBDReward(Activity a)
    {
        // A non-null ad is still loading or showing; it is cleared on completion, close, skip or
        // failure.
        if(mbdRewardVideoAd != null) return;
        // For type 1 the ad is only fetched now, on the tap. It is shown from
        // onVideoDownloadSuccess once cached.
        mbdRewardVideoAd = new RewardVideoAd(
                a,
                LocalADMgr.BD_REWARD_AD,
                rewardVideoAdListener
        );
        mbdRewardVideoAd.load();
        // Ready is cleared as soon as the request goes out. A later prompt then waits for
        // readyRewardAd to mark it ready again.
        badready=false;
    }

    private void loadRewardAd()
    {
        if(LocalADMgr.getInstance().getRewardType() == 3)
        {
            loadttRewardAd();
        }
        else if(LocalADMgr.getInstance().getRewardType() == 1)
        {
            loadbdRewardAd();
        }
    }
    /**
     * Nothing is fetched in advance for type 1. Marking ready only lets the prompt appear, and the
     * real load happens in showBDReward.
     */
    private void loadbdRewardAd()
    {
        badready =  true;
    }
    /**
     * Blocks a second request while one is outstanding; both load callbacks clear it.
     */
    boolean bloadingad;
    void loadttRewardAd()
    {
        TTAdNative n = LocalADMgr.getInstance().getTTNative();
        // Without a TTAdNative nothing loads and badready stays false, so isNeedShowDramaAD keeps
        // returning false.
        if(n == null) return;
        if(bloadingad) return;
        AdSlot adslot = new AdSlot.Builder()
                .setCodeId(LocalADMgr.TT_REWARD_VIDEO_ID)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(500,500)
                .setImageAcceptedSize(1080,1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(1)   //奖励的数量
                .setUserID("")//用户id
                .setOrientation(1)//设置期望视频播放的方向
                .setMediaExtra("media_extra") //用户透传的信息
                .build();

        // Set just before the request, so calls made before a callback arrives are ignored.
        bloadingad = true;
        n.loadRewardVideoAd(adslot, rewardvideoListener);
    }

    TTAdNative.RewardVideoAdListener rewardvideoListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int i, String s) {
            bloadingad  = false;
        }

        // The interaction listener is attached before marking ready, so a reward from the shown ad
        // reaches the delegate.
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            bloadingad  = false;
            DramaAdControl.this.mttRewardVideoAd = ttRewardVideoAd;
            DramaAdControl.this.mttRewardVideoAd.setRewardAdInteractionListener(rewardListener);
            badready = true;
        }

        @Override
        public void onRewardVideoCached() {

        }
    };
    //穿山甲激励回调
    TTRewardVideoAd.RewardAdInteractionListener rewardListener = new TTRewardVideoAd.RewardAdInteractionListener() {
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
        // Only shows an error dialog on curActivity; the delegate is not called.
        @Override
        public void onVideoError() {
            new AlertDialog.Builder(curActivity).setMessage("广告发生错误，请联系客服qq12345678")
                    .setPositiveButton("确定", null).show();
        }

        //奖励验证回调
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                                   String errorMsg) {
            if (rewardVerify && DramaAdControl.this.curdelegate != null) {
                //可以解锁收听
                DramaAdControl.this.curdelegate.onADFinish(true);
            }
        }
        @Override
        public void onSkippedVideo() {
        }
    };


    /**
     * Callbacks for the on-demand RewardVideoAd. Completion, close, skip and both failure
     * callbacks clear mbdRewardVideoAd, so showBDReward can create a new one.
     */
    RewardVideoAd.RewardVideoAdListener rewardVideoAdListener = new RewardVideoAd.RewardVideoAdListener() {
        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClick() {
        }

        // For this type, playing the video to the end is what unlocks playback; there is no
        // separate reward check.
        @Override
        public void playCompletion() {
            mbdRewardVideoAd = null;
            if(DramaAdControl.this.curdelegate != null)
                DramaAdControl.this.curdelegate.onADFinish(true);

        }

        // Closing or skipping ends this ad too, so the next tap can fetch a new one.
        @Override
        public void onAdClose(float progress) {
            mbdRewardVideoAd = null;
        }

        @Override
        public void onAdFailed(String reason) {
            mbdRewardVideoAd = null;
            BaseToast.show("广告获取失败，请稍后再试");
        }

        // This is the one place the type-1 ad is shown, as soon as its video is cached.
        @Override
        public void onVideoDownloadSuccess() {
            // 激励视频广告缓存成功的回调。
            mbdRewardVideoAd.show();
        }

        @Override
        public void onVideoDownloadFailed() {
            // 激励视频广告缓存失败的回调。
            mbdRewardVideoAd = null;
            BaseToast.show("广告获取失败，请稍后再试");
        }

        @Override
        public void onAdSkip(float progress) {
            mbdRewardVideoAd = null;
        }

        @Override
        public void onAdLoaded() {
        }
    };


}
