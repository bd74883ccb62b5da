/*
 * Builds the settings and profile screen. onCreateView inflates the layout, sends every panel's
 * clicks to one shared clickListener that dispatches by view id, fills the badges (VIP trial,
 * download count, cache size, ad-removal tip) and registers three message observers, which
 * onDestroy detaches. Login state decides which of the logintip, login_success and login_fail
 * views are shown. Login events from the user manager call setLoginStatus, which loads the avatar
 * and name and fetches profile details asynchronously. Slow work such as measuring or clearing the
 * cache runs on KwThreadPool and posts its view updates back through MessageManager.syncRun, and
 * most helpers read rootview, so they rely on onCreateView having run first.
 */
package com.zenbedor.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.PhLoginActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.comic.ComicUpdateMgr;
import com.zenbedor.ui.comic.MyComicFragment;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MyMusicFragment;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.ui.user.CommentIndicatorFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.ClaimStoreStars;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 *
 * 代码解释：设置页面，SettingFragment从BaseFragment继承,同时实现
 * IUserMgrObserver，
 * 通过clickListener监听按钮的点击事件，对点击事件进行处理
 *
 */

public class SettingFragment extends BaseFragment
        implements IUserMgrObserver {

    /**
     * Inflated layout that every helper and observer callback searches for views; it is null until
     * onCreateView runs, and only refreshZoneMsg, the refreshLikeNum callback and the avatar
     * callback check for that.
     */
    private View rootview = null;//定义rootview
    boolean bshowbindtip = false;
    KwTimer sTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned for the framework to attach.
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        rootview = view;
        // All panels share clickListener, which dispatches on the view id, so adding a panel needs
        // both a registration here and a matching case in its switch.
        view.findViewById(R.id.login_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.download_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.history_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.clear_cache_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.advise_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.evaluate_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.about_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.local_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.upload_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.uploadanim_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.message_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.novelhistory_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.logout_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.buyvip).setOnClickListener(clickListener);
        view.findViewById(R.id.policy_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.mycomment_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.rewardpanel).setOnClickListener(clickListener);
        view.findViewById(R.id.bindphone).setOnClickListener(clickListener);
        view.findViewById(R.id.musiclikepanel).setOnClickListener(clickListener);
        view.findViewById(R.id.delaccount_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.scoretip).setOnClickListener(clickListener);
        view.findViewById(R.id.scorequest).setOnClickListener(clickListener);
        view.findViewById(R.id.login_success).setOnClickListener(clickListener);
        // Kept in a field so both the nightswitch click case and Resume can match its selected
        // state to App.isNightMode.
        nightview = view.findViewById(R.id.nightswitch);
        nightview.setOnClickListener(clickListener);
        TextView vipview = (TextView) view.findViewById(R.id.vipcode);
        // The VIP badge has three outcomes: a stored trial claim date from the appconfig store,
        // else a trial offer shown only when LocalADMgr allows it and vipStatus is 3, else hidden.
        String datestr = ConfMgr.getStringValue("appconfig", "freevipdate", "");
        if (!TextUtils.isEmpty(datestr)) {
            // The trial end is the claim date advanced by increase(86400, 3); while that is later
            // than now, the badge reads as trial active and setFreeVip is re-applied each time the
            // view is created. With an expired date, nothing here changes the badge's visibility.
            KwDate date = new KwDate(datestr).increase(86400, 3);
            Date now = new Date();
            if (date.after(now)) {
                vipview.setText("会员试用中");
                vipview.setVisibility(View.VISIBLE);
                ModMgr.getUserMgr().setFreeVip();
            }
        }
        else if (LocalADMgr.getInstance().bshowviptry && ModMgr.getUserMgr().vipStatus() == 3) {
            vipview.setVisibility(View.VISIBLE);
            vipview.setOnClickListener(clickListener);
        } else {
            vipview.setVisibility(View.INVISIBLE);
        }
        // The download count is set at once, but the cache size appears only after initCache's
        // background measurement finishes.
        setDownCount();
        initCache();

        // These registrations, together with the user-manager one below, are undone in onDestroy.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_NEWTAG, newob);

        // The third argument is the fallback name shown when the config has no value.
        String server_weixin = ConfMgr.getStringValue("appconfig","server_weixin","腐次元APP");
        ((TextView)view.findViewById(R.id.weixinname)).setText("微信公众号："+server_weixin+"（关注有福利哦）");

        // For a user who is already logged in, setLoginStatus(true) swaps the login views and
        // starts the profile fetch, and refreshLikeNum fetches the flower count.
        if (ModMgr.getUserMgr().isLogin()) {
            view.findViewById(R.id.setting00).setVisibility(View.INVISIBLE);
            setLoginStatus(true);
            refreshLikeNum();
        }
        ComicUpdateMgr.getInst().updateRecentPart();
        // Attached after the initial login state is drawn, so later login, logout, VIP and ad
        // events keep the views in sync.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, this);
        setVipTip(ModMgr.getUserMgr().vipStatus());//设置vip提示

        if (ModMgr.getUserMgr().isRemoveAd()) {
            rootview.findViewById(R.id.removeadtip).setVisibility(View.VISIBLE);
        }

        // When SocialMgr reports new messages to load, every new-tag observer is told of one
        // message, so newob, attached above, makes the msgcount badge visible.
        if (SocialMgr.getInstance().needLoadNewMessage()) {
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new MessageManager.Caller<INewTagObserver>() {
                @Override
                public void call() {
                    ob.INewTagObserver_UpdateMessage(1);
                }
            });
        }
        return view;
    }

    /**
     * 获取免费的VIP
     */
    void getFreeVip()
    {
        // Shows the trial-code dialog; the positive button is labelled cancel and has a null
        // listener, so it only closes the dialog.
        LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout l = (LinearLayout) factory.inflate(R.layout.freevipdialog, null);
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).setView(l).setTitle("领取规则")
                .setPositiveButton("取消", null).show();
        // The dialog can be dismissed with Back but not by touching outside it.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        // The code must be non-empty and exactly equal to LocalADMgr's vipcode; otherwise a toast
        // asks for the correct code and nothing is stored.
        l.findViewById(R.id.getbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((EditText)l.findViewById(R.id.vipcode)).getText().toString();
                if (TextUtils.isEmpty(code) || !code.equals(LocalADMgr.getInstance().vipcode)) {
                    BaseToast.show("请输入正确的试用码");
                    return;
                }
                KwDate now = new KwDate();
                // Stores the current time as the claim date, which onCreateView reads on later
                // views to work out whether the trial is still running.
                ConfMgr.setStringValue("appconfig", "freevipdate", now.toDateTimeString(), false);
                ModMgr.getUserMgr().setFreeVip();
                // Only the badge text is changed; its visibility already came from onCreateView's
                // offer branch, which is the only way this dialog is reached.
                TextView vipview = (TextView) rootview.findViewById(R.id.vipcode);
                BaseToast.show("三日会员试用领取成功");
                vipview.setText("会员试用中");
                // Reports the claim as an analytics event before closing the dialog.
                MobclickAgent.onEvent(MainActivity.getInstance(), "freevipget");
                dlg.dismiss();
            }
        });
    }

    View nightview;

    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View btn) {
            if (btn == null) {
                return;
            }
            switch (btn.getId()) {
                case R.id.download_panel:

                    FragmentControl.getInstance().showMainFrag(
                            new DownFragment(), "DownFragment");
                    break;
                case R.id.login_panel:
                    // Login starts only for a logged-out user; after login, setLoginStatus also
                    // makes this panel non-clickable.
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                    }

                    break;
                case R.id.history_panel:
                    FragmentControl.getInstance().showMainFrag(
                            new HistoryFragment(), "HistoryFragment");
                    break;
                case R.id.clear_cache_panel:
                    ((TextView)btn.findViewById(R.id.setting2)).setText("清除数据中...");
                    btn.setEnabled(false);
                    MessageManager.Runner runner = new MessageManager.Runner() {

                        public void call() {

                            // Runs on a thread-pool worker, so every view change is passed to
                            // syncRun rather than made here.
                            RequestorFactory.cleanCache();
                            MessageManager.getInstance().syncRun(new MessageManager.Runner() {

                                @Override
                                public void call() {
                                    ((TextView)btn.findViewById(R.id.setting2)).setText("清除缓存");
                                    btn.setEnabled(true);
                                    ((TextView) rootview.findViewById(R.id.cachesize)).setText("0M");
                                    BaseToast.show("缓存清除完成");
                                }
                            });
                        }
                    };
                    KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
                    break;
                case R.id.advise_panel:
                    FragmentControl.getInstance().showMainFrag(
                            new AdviseFragment(), "AdviseFragment");
                    break;
                case R.id.evaluate_panel:
                    ClaimStoreStars.getInstance().open_market(getActivity());
                    break;
                case R.id.about_panel:
                    FragmentControl.getInstance().showMainFrag(new AboutFragment(), "AboutFragment");
                    break;
                case R.id.local_panel:
                    // The update dot is hidden and the new comics are marked as opened before the
                    // local comic list is shown.
                    rootview.findViewById(R.id.updatetip).setVisibility(View.INVISIBLE);
                    ComicUpdateMgr.getInst().setNewComicOpen();
                    FragmentControl.getInstance().showMainFrag(
                            new MyComicFragment(), "MyComicFragment");
                    break;
                case R.id.novelhistory_panel:
                    FragmentControl.getInstance().showMainFrag(
                            new NovelHistoryFragment(), "NovelHistoryFragment");
                    break;
                case R.id.logout_panel:
                    // Logout is only requested when logged in; the user manager's
                    // IUserMgrObserver_LoginOut callback then resets the views.
                    if (!ModMgr.getUserMgr().isLogin()) {
                        return;
                    }
                    ModMgr.getUserMgr().logout();
                    break;
                case R.id.login_success:
                    UserItem user = ModMgr.getUserMgr().getUserItem();
                    SocialMgr.getInstance().showUserActivity(user);
                    break;
                case R.id.upload_panel:
                    // Tapping while logged out starts login and returns, so the user must tap
                    // again afterwards; the user id is turned into a string by joining it to "".
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    FragmentControl.getInstance().showMainFrag(
                            MyPicFragment.newInstance("" + ModMgr.getUserMgr().getUserID(), ModMgr.getUserMgr().getUserName()), "MyPicFragment");
                    break;
                case R.id.uploadanim_panel:
                    // This panel checks storage permission rather than login; when permission is
                    // missing it asks for it and returns, so the page opens only on a later tap.
                    if (!AppInfo.hasStoragePermissions(getActivity())) {
                        AppInfo.requestStoragePermissions(getActivity());
                        return;
                    }
                    FragmentControl.getInstance().showMainFrag(
                            MyAnimFragment.newInstance("" + ModMgr.getUserMgr().getUserID(), ModMgr.getUserMgr().getUserName()), "MyAnimFragment");
                    break;
                case R.id.message_panel:
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    // The unread-message dot is cleared as the message page opens; the mycomment
                    // case clears its like count the same way.
                    rootview.findViewById(R.id.msgcount).setVisibility(View.INVISIBLE);
                    FragmentControl.getInstance().showMainFrag(new MessageFragment(), "MessageFragment");
                    break;
                case R.id.mycomment_panel:
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    rootview.findViewById(R.id.commentlikecount).setVisibility(View.INVISIBLE);
                    FragmentControl.getInstance().showMainFrag(
                            new CommentIndicatorFragment(), "CommentIndicatorFragment");
                    break;
                // In this layout vipcode is the VIP badge text view, which is only clickable when
                // onCreateView took the trial-offer branch.
                case R.id.vipcode:
                    getFreeVip();
                    break;
                case R.id.policy_panel:
                    Intent intent = new Intent(MainActivity.getInstance(), BrowserActivity.class);
                    // The privacy page opens in the in-app browser, which receives the page
                    // address and title as extras.
                    intent.putExtra("url", "http://app.example/share_files/private_policy_fu.html");
                    intent.putExtra("title", "隐私协议");
                    MainActivity.getInstance().startActivity(intent);
                    break;
                case R.id.rewardpanel:
                    SocialMgr.getInstance().showRewardVideo("setting", getActivity());
                    break;
                case R.id.bindphone:
                    UserItem useritem = ModMgr.getUserMgr().getUserItem();
                    // An 11-character phone is masked to its first four and last three characters,
                    // e.g. "13812345678" becomes "1381****678"; an empty phone or one of any other
                    // length goes straight to the bind flow.
                    if (!TextUtils.isEmpty(useritem.phone) && useritem.phone.length()==11) {
                        String s1 = useritem.phone.substring(0, 4);
                        String s2 = useritem.phone.substring(8, 11);
                        // The negative button, mRebindPhoneLsn, starts PhLoginActivity in rebind
                        // mode.
                        new AlertDialog.Builder(getContext())
                                .setMessage("您已经绑定了手机号,账号更安全。绑定手机号为：" + s1 + "****" + s2)
                                .setPositiveButton("我知道了", null)
                                .setNegativeButton("绑定新手机号", mRebindPhoneLsn).show();
                    }
                    else {
                        intent = new Intent(MainActivity.getInstance(), PhLoginActivity.class);
                        intent.putExtra("para","bind");
                        MainActivity.getInstance().startActivity(intent);
                    }
                    break;
                case R.id.nightswitch:{
                    // The switch state is read from App.isNightMode, so the view's selected flag
                    // is flipped before MainActivity is asked to change theme.
                    if (!App.isNightMode) {
                        nightview.setSelected(true);
                        MainActivity.getInstance().ChangeToNight();
                    }
                    else {
                        nightview.setSelected(false);
                        MainActivity.getInstance().ChangeToDay();
                    }
                    break;
                }
                case R.id.buyvip:{
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    FragmentControl.getInstance().showMainFrag(
                            new VipInfoFragment(), "VipInfoFragment");
                    break;
                }
                case R.id.delaccount_panel:
                    // Deletion needs a login and a confirmation dialog; only the positive button
                    // reaches mDeleteAccountLsn.
                    if (!ModMgr.getUserMgr().isLogin()) {
                        BaseToast.show("你还没登录账号哦");
                        return;
                    }
                    new AlertDialog.Builder(getContext()).setTitle("注销账号").setMessage("注销账号会清除您发布的所有内容（图片，视频，产品，评论等)，" +
                            "并且您的腐龄会清零，确定要注销账号吗？").setPositiveButton("确定",mDeleteAccountLsn).setNegativeButton("取消",null).show();
                    break;
                case R.id.scoretip:{
                    ((TextView) rootview.findViewById(R.id.scoretip)).setVisibility(View.GONE);
                    break;
                }
                case R.id.musiclikepanel:{
                    FragmentControl.getInstance().showMainFrag(
                            MyMusicFragment.newInstance("" + ModMgr.getUserMgr().getUserID(),ModMgr.getUserMgr().getUserName()), "MyMusicFragment");
                    break;
                }
                case R.id.scorequest:{
                    // Shows a dialog with the app icon that explains what points can be exchanged
                    // for; it has no action beyond closing.
                    new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).
                            setMessage("肉肉在可以兑换会员体验卡,换名卡,头像卡,并且解锁更多隐藏功能,赶紧去看视频积攒肉肉吧（点击右下角的火鸡盘）").
                            setPositiveButton("我知道了",null).show();
                    break;
                }
            }
        }
    };

    DialogInterface.OnClickListener mBindPhoneLsn = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(MainActivity.getInstance(), PhLoginActivity.class);
            intent.putExtra("para","bind");
            MainActivity.getInstance().startActivity(intent);
        }
    };

    /**
     * Starts PhLoginActivity with the rebind mode so that a new number replaces the bound one.
     */
    DialogInterface.OnClickListener mRebindPhoneLsn = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(MainActivity.getInstance(), PhLoginActivity.class);
            intent.putExtra("para","rebind");
            MainActivity.getInstance().startActivity(intent);
        }
    };

    /**
     * Account deletion itself is handed to SocialMgr with the current context.
     */
    DialogInterface.OnClickListener mDeleteAccountLsn = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SocialMgr.getInstance().deleteAccount(getContext());
        }
    };

    /**
     * Holds the last avatar decoded by setUserPicAndName.
     */
    Bitmap userbitmap;
    /**
     * Receives badge updates; the first three callbacks return early once the fragment is
     * detached, before any view lookup.
     */
    NewTagObserver newob = new NewTagObserver() {

        @Override
        public void INewTagObserver_UpdateComicOver(boolean success) {
            if (isDetached()) {
                return;
            }
            // Shows the update dot on success and hides it otherwise.
            if (success) {
                rootview.findViewById(R.id.updatetip).setVisibility(View.VISIBLE);
            } else {
                rootview.findViewById(R.id.updatetip).setVisibility(View.INVISIBLE);
            }
        }
        @Override
        public void INewTagObserver_UpdateMessage(int msgcount) {
            if (isDetached()) {
                return;
            }
            View msgview = rootview.findViewById(R.id.msgcount);
            // Only a positive count shows the dot, so zero or a negative count hides it.
            if (msgcount > 0) {
                msgview.setVisibility(View.VISIBLE);
            }
            else {
                msgview.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void INewTagObserver_UpdateCommentLikeAdd(int likeAddCount) {
            if (isDetached()) {
                return;
            }
            TextView likeview = rootview.findViewById(R.id.commentlikecount);
            // A positive count is shown with a plus sign, e.g. 5 becomes "+5赞"; zero or less hides
            // the view.
            if (likeAddCount > 0) {
                likeview.setText("+"+likeAddCount+"赞");
                likeview.setVisibility(View.VISIBLE);
            }
            else {
                likeview.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void INewTagObserver_ScoreChange(int i) {
            // A zero change is ignored. Any other value refreshes the user info line and shows the
            // signed amount: 3 becomes "+3个", and -2 becomes "-2个" because the negative number
            // already carries its minus sign.
            if (i !=0) {
                setUserInfo();
                if (i > 0) {
                    TextView t = rootview.findViewById(R.id.scoretip);
                    t.setText("+"+i+"个");
                    t.setVisibility(View.VISIBLE);
                }
                else {
                    TextView t = rootview.findViewById(R.id.scoretip);
                    t.setText(i+"个");
                    t.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Fills the name and a status line from the cached UserItem; stat 1 shows a ban message, which
     * forbdeadline, when present, replaces with a version giving the deadline, while other stat
     * values show the two profile counters.
     */
    void setUserInfo()
    {
        UserItem user = ModMgr.getUserMgr().getUserItem();
        TextView t = (TextView) rootview.findViewById(R.id.userinfo);
        ((TextView) rootview.findViewById(R.id.username)).setText(user.name);
        if (user.stat == 1) {
            t.setText("您因被举报多次,已经被禁言");
            if (!TextUtils.isEmpty(user.forbdeadline)) {
                t.setText("您因发布违规内容被禁言到" + user.forbdeadline);
            }
        }
        else {
            t.setText("腐龄 "+user.getFuTime()+"  肉肉 "+user.getScoreStauts());
        }
        t.setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once if the view or the main activity is not available; otherwise it fetches
     * fresh profile data and, on success, redraws the info line through setUserInfo, or hides that
     * line on failure.
     */
    void refreshZoneMsg() {
        if (rootview == null || MainActivity.getInstance() ==null) {
            return;
        }
        UserItem user = ModMgr.getUserMgr().getUserItem();
        ResultDelegate caller = new ResultDelegate() {
            @Override
            public void onResult(boolean success) {
                TextView t = (TextView) rootview.findViewById(R.id.userinfo);

                if (success) {
                    setUserInfo();
                    t.setVisibility(View.VISIBLE);
                }
                else {
                    t.setVisibility(View.INVISIBLE);
                }

            }
        };
        SocialMgr.getInstance().fetchUserInfo(user, caller);
    }

    /**
     * Measures the cache on the thread pool and posts the result to the view with one decimal
     * place, e.g. 12.345 shows as "12.3M".
     */
    void initCache() {//初始化缓存
        MessageManager.Runner runner = new MessageManager.Runner() {

            public void call() {
                final double cacheSize = RequestorFactory.getCacheSize();
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {

                    @Override
                    public void call() {
                        String str = String.format("%.1f", cacheSize);
                        ((TextView) rootview.findViewById(R.id.cachesize)).setText(str + "M");
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);

    }

    boolean brequest = false;

    /**
     * Requests the user's counts; on success the flower count is re-read from the user manager and
     * shown only when it is above zero and the view exists.
     */
    void refreshLikeNum()
    {
        if (brequest) {
            return;
        }
        // The request is made with this UserItem, but the callback reads the user manager again so
        // that it sees the updated values.
        final UserItem user = ModMgr.getUserMgr().getUserItem();
        ResultDelegate caller = new ResultDelegate() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    UserItem user = ModMgr.getUserMgr().getUserItem();
                    if (user.mPicLike > 0 && rootview!= null) {
                        TextView t = (TextView) rootview.findViewById(R.id.likenum);
                        t.setText("收到" + user.mPicLike + "朵花");
                        // 99999 is shown as "10w+" instead of the exact number.
                        if (user.mPicLike == 99999) {
                            t.setText("收到10w+朵花");
                        }
                        t.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        SocialMgr.getInstance().fetchUserInfoCount(user, caller);
    }

    /**
     * A missing or empty download list hides the count, and otherwise the list size is shown.
     */
    void setDownCount() {
        TextView text = (TextView) rootview.findViewById(R.id.downcount);
        ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
        if (list == null || list.size() == 0) {
            text.setVisibility(View.INVISIBLE);
        } else {
            text.setText("" + list.size());
            text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page name given to the analytics start and end calls in Resume and Pause.
     */
    public static final String Tag = "SettingFragment";

    /**
     * The analytics page start here is paired with the page end in Pause; each resume reloads the
     * avatar and name, prepares the reward ad and requests recent messages with false, while login
     * success requests them with true.
     */
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
        setUserPicAndName();//设置用户头像和名称
        SocialMgr.getInstance().initRewardAd();
        SocialMgr.getInstance().requestRecentMsg(false);
        // nightview is null until onCreateView runs, so the switch is only synced once the view
        // exists.
        if (nightview!=null) {
            if (App.isNightMode) {
                nightview.setSelected(true);
            }
            else {
                nightview.setSelected(false);
            }
        }
    }

    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }

    /**
     * Detaches all three observers registered in onCreateView before calling the base class, so no
     * later broadcast reaches this fragment's views.
     */
    public void onDestroy() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, this);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_NEWTAG, newob);
        super.onDestroy();
    }

    @Override
    public void IUserMgrObserver_AutoLoginSuccess() {//自动登陆成功
    }

    /**
     * Refreshes the flower count, switches the views to logged in and requests recent messages
     * with true.
     */
    @Override
    public void IUserMgrObserver_LoginSuccess() {//登陆成功
        refreshLikeNum();
        setLoginStatus(true);
        SocialMgr.getInstance().requestRecentMsg(true);
    }

    @Override
    public void IUserMgrObserver_LoginFailed() {//登陆失败
        setLoginStatus(false);
    }

    /**
     * Resets the login views and then clears SocialMgr's message id.
     */
    @Override
    public void IUserMgrObserver_LoginOut() {//登出
        setLogoutStatus();
        SocialMgr.getInstance().clearMessageId();
    }

    /**
     * Shows the login prompt again and makes the login panel clickable, reversing
     * setLoginStatus(true), then confirms logout with a toast.
     */
    void setLogoutStatus() {
        rootview.findViewById(R.id.logintip).setVisibility(View.VISIBLE);
        rootview.findViewById(R.id.login_success).setVisibility(View.INVISIBLE);
        rootview.findViewById(R.id.login_fail).setVisibility(View.INVISIBLE);
        rootview.findViewById(R.id.login_panel).setClickable(true);
        BaseToast.show("登出成功");
    }

    /**
     * The name is set at once, while the avatar loads asynchronously through SmallPicCacheMgr.
     */
    void setUserPicAndName() {
        SmallPicCacheMgr.asynGetPic(ModMgr.getUserMgr().getUserPicUrl(),
                new SmallPicCacheMgr.ISmallPicCacheListener() {
                    @Override
                    public void onGetPicFinish(boolean success, String picurl,
                                               String filePath, Object data, final Bitmap bitmap) {
                        // The callback may arrive after the fragment is removed, so it checks
                        // isAdded and rootview; it decodes the avatar from filePath rather than
                        // using the bitmap argument.
                        if (SettingFragment.this.isAdded() && rootview != null) {
                            userbitmap = BitmapFactory.decodeFile(filePath);
                            ((ImageView) rootview.findViewById(R.id.userface)).setImageBitmap(userbitmap);
                        }
                    }
                }, null, true, null);
        ((TextView) rootview.findViewById(R.id.username)).setText(ModMgr.getUserMgr()
                .getUserName());
    }

    /**
     * true shows the profile views, makes the login panel non-clickable and starts refreshZoneMsg;
     * false shows only the login failure view.
     */
    void setLoginStatus(boolean bsucc) {
        if (bsucc) {
            rootview.findViewById(R.id.login_panel).setClickable(false);
            rootview.findViewById(R.id.logintip).setVisibility(View.INVISIBLE);
            rootview.findViewById(R.id.login_success).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.login_fail).setVisibility(View.INVISIBLE);
            setUserPicAndName();//设置用户名和头像
            ((TextView) rootview.findViewById(R.id.scoretip)).setVisibility(View.INVISIBLE);
            refreshZoneMsg();
        } else {
            rootview.findViewById(R.id.logintip).setVisibility(View.INVISIBLE);
            rootview.findViewById(R.id.login_success).setVisibility(View.INVISIBLE);
            rootview.findViewById(R.id.login_fail).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void IUserMgrObserver_RefreshInfo() {//刷新个人信息
        // A profile refresh reuses the full logged-in path, reloading the avatar and fetching the
        // info line again.
        setLoginStatus(true);
    }

    @Override
    public void IUserMgrObserver_OpenVip(int time) {
        setVipTip(time);//处理vip提示信息
    }

    @Override
    public void IUserMgrObserver_RemoveAd(boolean bRemove) {
        // Only true changes the view; false leaves the tip as it is.
        if (bRemove) {
            rootview.findViewById(R.id.removeadtip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The VIP icon is hidden first and only status 1 shows it again. The text for status 2 or 4
     * comes from the branches below, and any other status gets the sign-up prompt.
     */
    void setVipTip(int status)//处理vip提示信息
    {
        TextView t = (TextView) rootview.findViewById(R.id.viptip);
        View vipview = rootview.findViewById(R.id.vip);
        vipview.setVisibility(View.INVISIBLE);
        if (status == 1) {
            vipview.setVisibility(View.VISIBLE);
            t.setTextColor(0xff333333);
            t.setText("您已经开通了会员");
            String dead = ModMgr.getUserMgr().getVipDeadLine();
            if (!TextUtils.isEmpty(dead)) {
                // The deadline is moved back with decrease(86400, 3). If the result is still after
                // now, the deadline is shown; otherwise the warning text is shown in the second
                // colour.
                KwDate deaddate = new KwDate(dead);
                deaddate.decrease(86400, 3);
                if (deaddate.compareTo(new KwDate()) > 0) {
                    t.setText("您的会员到期时间为" + dead + ",点击可续费");
                } else {
                    t.setTextColor(0xffff5a5a);
                    t.setText("您的会员还有不到3天就到期了,点击续费");
                }
            }
        } else if (status == 2) {
            t.setText("您的会员已过期，点击续费");
        } else if (status == 4) {
            t.setText("验证失败，请重启腐次元试下哦");
        } else {
            t.setText("开通会员,首冲送福利");
        }
    }

    /**
     * Only updates to the download list refresh the count badge, and other list types are ignored.
     */
    private ListObserver listob = new ListObserver() {
        @Override
        public void IListObserver_updateComic(final ComicList list) {
            if (list.getType() == ListType.LIST_DOWNLOAD) {
                setDownCount();
            }
        }
    };

}
