/*
 * Shows a bottom-anchored, full-width action sheet for one picture, offering search by tags, save,
 * share, report and cancel. The constructor inflates the layout and wires every panel to one
 * listener, so setPic must be called before the sheet is used. setPic sets the picture the
 * listener acts on and hides the search panel when the picture has no tags. For pictures with
 * children, setPicArrs supplies the set that the save button hands to PicLikeMgr.savePicArrs.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;

import java.util.ArrayList;

public class PicMoreDialog extends Dialog
{

    protected Activity mContext;
    PicItem            curPicitem;

    protected Window   window            = null;

    /**
     * Filled by setPicArrs, and read only when the current picture has childnum above 0.
     */
    ArrayList<PicItem> arrPic = new ArrayList<PicItem>();

    public PicMoreDialog(Activity context, int theme)
    {
        super(context, theme);
        this.mContext = context;
        // Runs inside the constructor, so the views exist before setPic looks them up.
        initDialog();
    }

    public PicMoreDialog(Activity context)
    {
        this(context, R.style.action_dialog_fullscreen);
    }

    public void setPic(PicItem pic)
    {
        curPicitem = pic;
        // Tags that are empty or only spaces hide the search panel; for example, "  " becomes ""
        // once spaces are removed. Otherwise the panel shows "搜索:" followed by the tags.
        View searchView = findViewById(R.id.searchpanel);
        // 有些图片没有搜索标签
        if (TextUtils.isEmpty(curPicitem.tags) || TextUtils.isEmpty(curPicitem.tags.replace(" ", "")))
        {
            searchView.setVisibility(View.GONE);
        } else
        {
            TextView tv = (TextView)findViewById(R.id.searchtip);
            tv.setText("搜索:" + curPicitem.tags);
            searchView.setVisibility(View.VISIBLE);
        }


    }

    public void setPicArrs(ArrayList<PicItem> arrPicTemp) {
        // Appends to the list, keeping earlier entries, so the list grows with each call.
        arrPic.addAll(arrPicTemp);
    }

    @Override
    public void show()
    {
        window = getWindow();
        // The window animation is set again before each show and each dismiss.
        window.setWindowAnimations(R.style.dialogWindowAnim);
        super.show();
    }

    @Override
    public void dismiss()
    {
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        super.dismiss();
    }

    private void initDialog()
    {
        setContentView(R.layout.pic_more_dialog);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // Full width, content height, pinned to the bottom of the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        // 设置panel的点击事件。
        findViewById(R.id.cancelpanel).setOnClickListener(panelClickListener);
        findViewById(R.id.savepanel).setOnClickListener(panelClickListener);
        findViewById(R.id.sharepanel).setOnClickListener(panelClickListener);
        findViewById(R.id.searchpanel).setOnClickListener(panelClickListener);
        findViewById(R.id.reportpanel).setOnClickListener(panelClickListener);
    }

    View.OnClickListener panelClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.searchpanel)
            {
                // 不在主界面时关闭当前页面
                if(mContext instanceof Activity && mContext != MainActivity.getInstance())
                    mContext.finish();
                // An activity other than the main one is finished first, then the search fragment
                // for the tags is shown through FragmentControl.
                FragmentControl.getInstance().showMainFrag(
                        SearchOtherFragment.newInstance(curPicitem.tags, 0),
                        "SearchOtherFragment");
                PicMoreDialog.this.dismiss();
            }
            // 保存按钮
            else if (v.getId() == R.id.savepanel)
            {
                // A picture with children saves the whole set from arrPic; otherwise only this
                // picture is saved. Saving and sharing are both tracked through UmengEventTracker
                // before the dialog closes.
                if(curPicitem.childnum >0 ) {
                    PicLikeMgr.getInst().savePicArrs(arrPic,mContext);
                }else{
                    PicLikeMgr.getInst().savePic(curPicitem,mContext);
                }
                UmengEventTracker.trackPicSave(curPicitem);
                PicMoreDialog.this.dismiss();
            }
            // 分享按钮
            else if (v.getId() == R.id.sharepanel)
            {

                UmengShare.getInstance().sharePic(curPicitem,null,mContext);
                UmengEventTracker.trackPicShare(curPicitem);
                PicMoreDialog.this.dismiss();
            }
            else if (v.getId() == R.id.cancelpanel)
            {
                PicMoreDialog.this.dismiss();
            }
            else if (v.getId() == R.id.reportpanel)
            {
                ReportMgr.getInst().reportPic(curPicitem,mContext);
                PicMoreDialog.this.dismiss();
            }
        }
    };
}
