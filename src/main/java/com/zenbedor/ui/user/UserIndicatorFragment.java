/*
 * Profile page for one user. It has a header with name, avatar, badges, counts and a follow
 * button, plus three tabs keyed by the user id. newInstance packs the user and the default tab
 * into arguments, and setIntent copies them into useritem and defaultTab before the base view is
 * built. refresh first draws from local data, then asks for fresh profile data and the follow
 * state. The network callbacks change useritem in place and redraw the header from it. On the
 * signed-in user's own page the follow button is hidden, the more icon changes, and new fans are
 * counted against a stored baseline.
 */
package com.zenbedor.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.setting.UserMoreDialog;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.io.Serializable;
import java.util.List;

public class UserIndicatorFragment extends IndicatorFragment {
    public final static String Tag = "UserIndicatorFragment";
    /**
     * An empty default lets every method run even when no "user" argument arrives.
     */
    UserItem useritem = new UserItem();
    ImageView followbtn;
    ImageWorker imageWorker;
    /**
     * Index that supplyTabs returns as the tab to open first.
     */
    int defaultTab = 0;

    public final static UserIndicatorFragment newInstance(UserItem user,
                                                          int deftabindex, String source) {
        UserIndicatorFragment fragment = new UserIndicatorFragment();
        // The bundle capacity is only a hint, so three entries fit. setIntent never reads
        // "source".
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("user", user);
        bundle.putSerializable("source", source);
        bundle.putSerializable("tab", deftabindex);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A missing key keeps the default. A "tab" entry must hold an Integer, or the cast throws.
     */
    public void setIntent(Bundle bundle) {
        Serializable tempt = bundle.getSerializable("user");
        if (tempt != null)
            useritem = (UserItem) tempt;
        tempt = bundle.getSerializable("tab");
        if (tempt != null)
            defaultTab = (Integer) tempt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are applied before super.onCreateView so useritem and defaultTab are ready for
        // the base class. m_rootView is read only after that call.
        Bundle args = this.getArguments();
        if (args != null)
            setIntent(args);
        super.onCreateView(inflater, container, savedInstanceState);
        followbtn = (ImageView) m_rootView.findViewById(R.id.followbtn);
        // INVISIBLE, not GONE, keeps the button's space in the header on one's own page.
        if (useritem.id == ModMgr.getUserMgr().getUserID()) {
            followbtn.setVisibility(View.INVISIBLE);
        }
        followbtn.setOnClickListener(onclick);
        m_rootView.findViewById(R.id.agepanel).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.fanspanel).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.concernpanel).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.title_back_btn).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.title_more_btn).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.portrait_layout).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.user_header).setOnClickListener(onclick);
        imageWorker = new ImageWorker(getActivity(), 200, 200);
        refresh();
        return m_rootView;
    }

    /**
     * Cached fields are drawn at once and redrawn when the fetch answers. requestFollowStatus
     * returns early for guests and for one's own profile.
     */
    public void refresh() {
        inituserstatus();
        requestUserInfo();
        if (useritem.id == ModMgr.getUserMgr().getUserID()) {
            setusersocial();
        }
        requestFollowStatus();
    }

    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Following needs a login. A followstauts of 0 follows at once; any other value asks
            // for confirmation before unfollowing.
            if (v.getId() == R.id.followbtn) {
                if (!ModMgr.getUserMgr().isLogin()) {
                    BaseToast.show("请先登录哦");
                    return;
                }
                if (useritem.followstauts == 0)
                    followuser(true);
                else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("你不再关注 " + useritem.name + "了吗?")
                            .setPositiveButton("不关注了", mUnfollowLsn)
                            .setNegativeButton("取消", null).show();
                }
            } else if (v.getId() == R.id.user_header) {
                // On another user's avatar, only admins (admintype above 0) get the forbid action;
                // others get nothing. On one's own avatar, the same dialog opens as from the more
                // button.
                if (ModMgr.getUserMgr().getUserID() != useritem.id) {
                    if (ModMgr.getUserMgr().getAdminType() > 0)
                        AdminMgr.getInstance().forbiduser(useritem,
                                v.getContext());

                } else {
                    UserMoreDialog dialog = new UserMoreDialog(getContext());
                    dialog.setUser(useritem);
                    dialog.show();

                }
            } else if (v.getId() == R.id.agepanel) {
                BaseToast.show("从注册腐次元账号这天开始");
            } else if (v.getId() == R.id.fanspanel) {
                // Opening one's own fan list stores the current count as the baseline. That hides
                // the "+n" badge until the count grows past it again.
                if (ModMgr.getUserMgr().getUserID() == useritem.id) {
                    TextView fans = (TextView) m_rootView
                            .findViewById(R.id.newfans);
                    fans.setVisibility(View.GONE);
                    ConfMgr.setIntValue("appconfig", ConfDef.KEY_APP_USERFANS, useritem.fannum, false);
                }
                Intent intent = new Intent(getContext(), FansActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", useritem);
                // The fan panel sends type 0 and the follow panel sends type 1, each with the same
                // user bundle.
                bundle.putSerializable("type", 0);
                intent.putExtra("user", bundle);
                startActivity(intent);
            } else if (v.getId() == R.id.concernpanel) {
                Intent intent = new Intent(getContext(), FansActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", useritem);
                bundle.putSerializable("type", 1);
                intent.putExtra("user", bundle);
                startActivity(intent);
            } else if (v.getId() == R.id.title_back_btn) {
                getActivity().finish();
            } else if (v.getId() == R.id.title_more_btn) {
                UserMoreDialog dialog = new UserMoreDialog(getContext());
                dialog.setUser(useritem);
                dialog.show();
            }
        }
    };

    DialogInterface.OnClickListener mUnfollowLsn = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            followuser(false);
        }
    };

    void followuser(final boolean bfollow) {
        // Disabled until the follow call answers; the callback below enables it again.
        followbtn.setClickable(false);
        SocialMgr.getInstance().followuser(bfollow, useritem,
                new ResultDelegate() {

                    @Override
                    public void onResult(boolean bsucess) {
                        followbtn.setClickable(true);
                        if (bsucess) {
                            if (bfollow) {
                                useritem.followstauts = 1;
                                BaseToast.show("关注成功");
                            } else {
                                useritem.followstauts = 0;
                                BaseToast.show("取消关注成功");
                            }
                            // The state is updated locally and redrawn without a new fetch.
                            setfollowstatus();
                            setusersocial();
                        }
                    }

                });
    }

    void requestUserInfo() {
        // The callback redraws from useritem itself, so the fetched data must land in that same
        // object.
        SocialMgr.getInstance().fetchUserInfo(useritem, new ResultDelegate() {

            @Override
            public void onResult(boolean bsucess) {
                if (bsucess) {
                    inituserstatus();
                    setusersocial();
                } else {
                    BaseToast.show("获取用户信息失败");
                }
            }
        });

    }

    void requestFollowStatus() {
        if (!ModMgr.getUserMgr().isLogin())
            return;
        final int uid = ModMgr.getUserMgr().getUserID();
        if (uid == useritem.id)
            return;
        MessageManager.Runner task = new MessageManager.Runner() {
            @Override
            public void call() {
                // The blocking HTTP call runs on a pool thread. The reply is handled inside
                // MessageManager.syncRun.
                final String ret = HttpSession
                        .getString("http://social.example/fuciyuanphp/community/social.php?act=getfowllowstatus&from="
                                + uid
                                + "&to="
                                + useritem.id
                                + "&"
                                + UrlManagerUtils.getUrlSuffix());
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // An empty reply leaves followstauts unchanged and "1" marks the user as
                        // followed. Any other non-empty reply sets it to 0.
                        if (TextUtils.isEmpty(ret))
                            return;
                        if ("1".equals(ret)) {
                            useritem.followstauts = 1;
                            setfollowstatus();
                        } else {
                            useritem.followstauts = 0;
                        }
                    }
                });

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, task);

    }

    void inituserstatus() {
        ImageView morebtn = (ImageView) m_rootView.findViewById(R.id.morebtn);
        // On one's own page, the name and picture come from the user module and overwrite what the
        // item held.
        if (ModMgr.getUserMgr().getUserID() == useritem.id) {
            morebtn.setImageResource(R.drawable.userset);
            useritem.name = ModMgr.getUserMgr().getUserName();
            useritem.upic = ModMgr.getUserMgr().getUserPicUrl();
        }
        TextView title_text = (TextView) m_rootView.findViewById(R.id.title_text);
        title_text.setText("次元号:" + useritem.id);
        if (!TextUtils.isEmpty(useritem.name)) {
            TextView username = (TextView) m_rootView.findViewById(R.id.user_name_tv);
            username.setText(useritem.name);
        }
        if (!TextUtils.isEmpty(useritem.upic)) {
            ImageView bigimg = (ImageView) m_rootView
                    .findViewById(R.id.userpanelbk);
            bigimg.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, bigimg);
            ImageView headimg = (ImageView) m_rootView
                    .findViewById(R.id.user_header);
            headimg.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, headimg);
        }

        // stat 1 shows the forbid marker. admintype 1 to 3 each get a label; a higher value shows
        // the view without setting any text.
        if (useritem.stat == 1) {
            View v = m_rootView.findViewById(R.id.user_forbid);
            v.setVisibility(View.VISIBLE);
        }
        if (useritem.admintype > 0) {
            TextView admin = (TextView) m_rootView.findViewById(R.id.user_admin);
            admin.setVisibility(View.VISIBLE);
            if (useritem.admintype == 1)
                admin.setText("腐图管理员");
            else if (useritem.admintype == 2)
                admin.setText("腐次元官方账号");
            else if (useritem.admintype == 3)
                admin.setText("日常管理员");
        }

        // The VIP badge also uses INVISIBLE, so the layout does not shift between users.
        View vip = m_rootView.findViewById(R.id.vip);
        if (useritem.bvip)
            vip.setVisibility(View.VISIBLE);
        else
            vip.setVisibility(View.INVISIBLE);
    }

    void setusersocial() {
        if (ModMgr.getUserMgr().getUserID() == useritem.id) {
            // With no baseline stored every fan is new: 3 fans show "+3". With a baseline of 10
            // and 13 fans now, it shows "+3" too.
            int num = ConfMgr.getIntValue("appconfig", ConfDef.KEY_APP_USERFANS, 0);
            if (useritem.fannum > num) {
                TextView fans = (TextView) m_rootView.findViewById(R.id.newfans);
                fans.setText("+" + (useritem.fannum - num));
                fans.setVisibility(View.VISIBLE);
            }
        }
        // The counts are written for every profile, not only one's own; the age field shows
        // getFuTime.
        TextView tv = (TextView) m_rootView.findViewById(R.id.fannum);
        tv.setText("" + useritem.fannum);
        tv = (TextView) m_rootView.findViewById(R.id.follownum);
        tv.setText("" + useritem.follownum);
        tv = (TextView) m_rootView.findViewById(R.id.agenum);
        tv.setText(useritem.getFuTime());

    }

    void setfollowstatus() {
        ImageView followview = (ImageView) m_rootView.findViewById(R.id.followbtn);
        if (useritem.followstauts == 1)
            followview.setSelected(true);
        else
            followview.setSelected(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the layout that becomes m_rootView for the views looked up above.
     */
    @Override
    public View creatview(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.userinfo, container, false);
    }

    /**
     * Each resume redraws the header from useritem; counts and follow state are not redrawn here.
     */
    @Override
    public void Resume() {
        inituserstatus();
    }

    @Override
    public void Pause() {

    }

    /**
     * Each of the three tabs gets the user id as its key string. The return value picks the tab
     * shown first.
     */
    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        if (useritem == null)
            return 0;
        tabs.add(new TabInfo(0, "腐图", "" + useritem.id, UserFuTuFragment.class));
        tabs.add(new TabInfo(0, "视频", "" + useritem.id, UserAnimFragment.class));
        tabs.add(new TabInfo(0, "日常", "" + useritem.id, UserFeedFragment.class));
        return defaultTab;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

}
