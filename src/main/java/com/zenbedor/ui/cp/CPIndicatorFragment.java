/*
 * Builds the creator-content tab screen and the floating upload button on top of
 * IndicatorFragment. supplyTabs picks the tab set from the ad-delay flag, AppInfo.ISFORTIP or the
 * admin_type config, and returns the tab to open first. onPageSelected saves the chosen tab and
 * tells that tab's fragment to load, so tabs fill lazily. The floating button checks storage
 * permission and login, then opens the upload chooser dialog. The shared onclick listener handles
 * the dialog's choices and the reward panel. The static instance is set in onCreateView, so
 * getInstance returns null until the first view is built.
 */
package com.zenbedor.ui.cp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicListLibFragment;
import com.zenbedor.ui.social.FeedFragment;
import com.zenbedor.ui.social.PostFeedActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimFragment;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.util.List;

public class CPIndicatorFragment extends IndicatorFragment
{
    public static final String Tag = "CPIndicatorFragment";

    /**
     * Overwritten by each onCreateView and never cleared, so it refers to the latest instance
     * whose view was built.
     */
    private static CPIndicatorFragment instance;

    public static CPIndicatorFragment getInstance()
    {
        return instance;
    }

    /**
     * curUploadPicNum is reloaded from config on every picture-upload tap; curUploadAnimNum counts
     * the videos uploaded since this screen was made (UploadAnimFragment adds each success).
     */
    public int curUploadPicNum = 0;
    public int curUploadAnimNum = 0;

    /**
     * Persists the tab and triggers lazy loading, since tab fragments such as FollowFragment build
     * nothing until loadData runs.
     */
    public void onPageSelected( int index )
    {
        super.onPageSelected(index);
        // Runs after super so that supplyTabs can read mCurrentTab back as pic_tab when the screen
        // is next built.
        ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab,false);

        // The cast assumes every tab class extends BaseFragment; the fragment may still be null if
        // the tab has not been created.
        BaseFragment frag = (BaseFragment)this.mTabs.get(index).fragment;

        if( frag != null )
        {
            frag.loadData();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View content = super.onCreateView( inflater,container,savedInstanceState);

        View actionBtn = this.m_rootView.findViewById(R.id.floatbtn);
        final View rewardpanel = this.m_rootView.findViewById(R.id.rewardpanel);
        // The panel starts hidden; tapping it plays a reward video and the close button hides it
        // again.
        rewardpanel.setVisibility(View.INVISIBLE);
        rewardpanel.setOnClickListener(onclick);

        this.m_rootView.findViewById(R.id.closerewardad).setOnClickListener(onclick);

        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建操作



                if(!AppInfo.hasStoragePermissions(getActivity()))
                {
                    // The tap is dropped after the permission request, so the user must tap again
                    // once access is granted.
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }

                // The positive button of this prompt calls loginListener, which starts the login
                // flow; cancelling leaves the screen as it was.
                if(ModMgr.getUserMgr().isLogin() == false)
                {
                    new com.zenbedor.base.uilib.AlertDialog.Builder(getActivity())
                            .setMessage("您还没有登录，是否现在登录？")
                            .setPositiveButton("确定", loginListener)
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }

                // Kept in a field so onclick can dismiss it before acting on a choice.
                uptipdialog = new Dialog(getActivity(), R.style.edit_AlertDialog_style);
                uptipdialog.setContentView(R.layout.uploadtip);
                uptipdialog.show();
                uptipdialog.findViewById(R.id.uploadpic).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadanim).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadfeed).setOnClickListener(onclick);
                // x and y are offsets from the dialog window's gravity position, so 0,0 keeps its
                // default placement.
                WindowManager.LayoutParams wl = uptipdialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                // 设置显示位置
                uptipdialog.onWindowAttributesChanged(wl);


            }
        });

        instance = this;
        return content;
    }

    DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

    Dialog uptipdialog;

    View.OnClickListener onclick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.uploadpic )
            {
                if(uptipdialog != null )
                {
                    uptipdialog.dismiss();
                }


                // A cap of 0 or less turns the picture limit off; the count is re-read from config
                // on each tap rather than trusted from memory.
                int maxuploadpic = ConfMgr.getIntValue("appconfig", "server_uploadpic_max", 8);
                curUploadPicNum = ConfMgr.getIntValue("appconfig", "upload_pic_num",0);
                if(maxuploadpic > 0 && (curUploadPicNum >= maxuploadpic))
                {
                    // A start time of 0 means no window was recorded, so the upload proceeds even
                    // at the cap.
                    long tickstart =  ConfMgr.getLongValue("appconfig", "upload_pic_time",0);
                    boolean needtip = false;
                    if(tickstart != 0)
                    {
                        // Whole minutes since the window started. Example: a start 10 minutes ago
                        // gives 10, which is under 30, so a toast is shown; a start 45 minutes ago
                        // restarts the window and zeroes the stored count, and the upload
                        // proceeds.
                        if( (int)((System.currentTimeMillis()-tickstart)/1000/60) < 30 )
                            needtip = true;
                        else
                        {
                            ConfMgr.setLongValue("appconfig", "upload_pic_time",System.currentTimeMillis(),false);
                            curUploadPicNum=0;
                            ConfMgr.setIntValue("appconfig", "upload_pic_num", curUploadPicNum,false);
                        }
                    }
                    if(needtip)
                    {
                        com.zenbedor.base.uilib.BaseToast.show("不要刷屏哦，过半小时再发布吧");
                        return;
                    }
                }
                Intent intent=new Intent(getActivity(),UploadPicFragment.class);  //直接开启上传图片的Activity
                startActivity(intent);

                // Returning skips the checks for the other ids; those branches need no return
                // because each id matches only one branch.
                return;
            }
            if(v.getId() == R.id.uploadanim )

            {
                if(uptipdialog != null )
                {
                    uptipdialog.dismiss();
                }

                // Unlike pictures, the video count lives only in memory, so it starts again at 0
                // with each new instance. Example: with the default cap of 4, the fifth attempt
                // after four successes shows the toast.
                int maxuploadanim = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
                if(maxuploadanim > 0 && (curUploadAnimNum >= maxuploadanim))
                {
                    com.zenbedor.base.uilib.BaseToast.show("不要刷屏哦，过会儿再发布吧");
                    return;
                }
                // Video upload opens as a fragment inside the main container, not as a separate
                // Activity.
                FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(), "UploadAnimFragment");
            }
            if(v.getId() == R.id.uploadfeed )

            {
                if(uptipdialog != null )
                {
                    uptipdialog.dismiss();
                }

                Intent intent=new Intent(getActivity(),PostFeedActivity.class);
                startActivity(intent);
            }
            if(v.getId() == R.id.rewardpanel )
            {
                SocialMgr.getInstance().showRewardVideo("cp", getActivity());
            }
            if(v.getId() == R.id.closerewardad )
            {
                m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // This branch gives a fixed four-tab set with no review tabs.
        if(LocalADMgr.getInstance().isDelayShowAD() || "1".equals(AppInfo.ISFORTIP)) {

            tabs.add(new TabInfo(0, "视频", "", AnimFragment.class));

            tabs.add(new TabInfo(1, "短漫", "shortcomic", UserPicFragment.class));
            tabs.add(new TabInfo(2, "花花榜", "hot", UserPicFragment.class));
            tabs.add(new TabInfo(3, "关注", "",FollowFragment.class));

        }
        else {
            // admin_type 1 and 2 both get the review tabs, and only 1 also gets the feed review
            // tab at index 6.
            int type = ConfMgr.getIntValue("appconfig", "admin_type", 0);


            if(type == 2 || type == 1) {

                tabs.add(new TabInfo(0, "视频", "", AnimFragment.class));


                tabs.add(new TabInfo(1, "短漫", "shortcomic", UserPicFragment.class));
                tabs.add(new TabInfo(2, "花花榜", "hot", UserPicFragment.class));
                tabs.add(new TabInfo(3, "最新", "", UserPicFragment.class));
                tabs.add(new TabInfo(4, "审短漫", "admin1", UserPicFragment.class));
                tabs.add(new TabInfo(5, "审图片", "admin", UserPicFragment.class));
                if(type == 1)
                    tabs.add(new TabInfo(6, "审日常", "admin", FeedFragment.class));
            }
            else
            {
                tabs.add(new TabInfo(0, "视频", "", AnimFragment.class));

                tabs.add(new TabInfo(1, "短漫", "shortcomic", UserPicFragment.class));
                tabs.add(new TabInfo(2, "花花榜", "hot", UserPicFragment.class));
                tabs.add(new TabInfo(3, "最新", "", UserPicFragment.class));
                tabs.add(new TabInfo(4, "广播剧", "tag_guangbo", MusicListLibFragment.class));
                tabs.add(new TabInfo(5, "关注", "",FollowFragment.class));

            }
        }

        // Picks the first tab: the saved pic_tab, otherwise server_pic_tab (default 1). Index 4 is
        // never restored and becomes 1. Out-of-range values also fall back to 1. Example: a saved
        // 5 with the four-tab set fails the size check and opens tab 1.
        int lastTab = ConfMgr.getIntValue("appconfig", "pic_tab", -1);
        if( lastTab == - 1)
        {
            lastTab = ConfMgr.getIntValue("appconfig", "server_pic_tab", 1);
        }
        if( lastTab == 4 )
            lastTab = 1;
        if(lastTab < 0 || lastTab >= tabs.size() )
            lastTab = 1;
        return lastTab;

    }

}
