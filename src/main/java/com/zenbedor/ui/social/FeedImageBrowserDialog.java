/*
 * Shows a post's pictures full screen, one page each, and saves the current one to local storage.
 * setImageList fills the ImagePagerAdapter and jumps to a page. The adapter, also registered as
 * the page-change listener, calls back selectpage to update curPicItem and the "n/total" title,
 * and onClose to dismiss. Saving copies the picture's file from Fresco's main disk cache.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.funvking.R;

import java.io.File;
import java.util.List;

public class FeedImageBrowserDialog  extends Dialog implements ImagePagerAdapter.selectPageDelegate
{
    private static final String DIVIDER = "/";
    private ViewPager mViewPager;
    private ImagePagerAdapter mAdapter;
    private List<FeedPic> mImageList;
    private TextView mImagePosTextView;
    Context   mContext;
    /**
     * The picture the save button acts on. It is set by setImageList and then by each selectpage
     * callback, and stays null until set.
     */
    FeedPic   curPicItem;
    ProgressDialog  mLoadingDialog;




    View.OnClickListener listener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.savebtn)
            {
                savePic(curPicItem);
            }
        }
    };



    public FeedImageBrowserDialog(Context context)
    {
        super(context,android.R.style.Theme_Black_NoTitleBar);
        mContext=context;
        initContentView();


        mLoadingDialog=new ProgressDialog(context, R.style.dialog_wrap_content);

        getWindow().setWindowAnimations(R.style.image_browser);

    }

    private void initContentView(){

        setContentView(R.layout.imagebrowser_fragment);
        mImagePosTextView = (TextView)findViewById(R.id.titletext);
        initImageViewPager();
    }

    private void initImageViewPager(){
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mAdapter=new ImagePagerAdapter(this, this.getContext());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mAdapter);

        findViewById(R.id.savebtn).setOnClickListener(listener);
    }

    /**
     * The name is "f" plus the current time in milliseconds plus the URL's extension, so each save
     * of the same picture makes a separate file.
     */
    private  String  getPicRestorePath(String url)
    {
        return  KwDirs.getDir(18)+"f"+System.currentTimeMillis()+"."+ KwFileUtils.getFileExtension(url);
    }


    /**
     * If the context is an Activity without storage permission, this requests the permission and
     * returns false, so the user has to press save again. Otherwise it returns true whether or not
     * the copy worked; only the toast tells the two apart. The file is found only when the main
     * disk cache holds it under the encoded key built from the same URL.
     */
    public boolean savePic(FeedPic userPic)
    {
        if(mContext instanceof Activity)
        {

            Activity  activity=(Activity)mContext;
            if(AppInfo.hasStoragePermissions(activity)==false)
            {
                AppInfo.requestStoragePermissions(activity);
                return  false;
            }
        }

        ImageRequest     imageRequest=ImageRequest.fromUri(userPic.url);
        CacheKey cachekey= DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest,null);
        String   restoreImagePath=getPicRestorePath(userPic.url);
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cachekey)) {

            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cachekey);
            // The cached resource is used as a file-backed resource so its file can be copied
            // directly.
            File file = ((FileBinaryResource)resource).getFile();
            if( KwFileUtils.fileCopy(file,new File(restoreImagePath)))
            {

               ///在系统相册中显示
               ApplicationUtils.notifySystemImage(restoreImagePath,""+userPic.id);
                BaseToast.show("图片保存到"+restoreImagePath);
            }
            else
            {
                BaseToast.show("图片保存失败");
            }

        }
        else
        {
            BaseToast.show("图片保存失败");
        }
        return true;
    }



    /**
     * The position is zero-based and the title shows it one-based: position 2 of 5 pictures gives
     * "3/5". A position past the end still moves the pager and writes the title, but leaves
     * curPicItem unchanged.
     */
    public void setImageList(List<FeedPic> imageList, int position) {
        mImageList = imageList;

        mAdapter.addItemTop(mImageList);
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position,false);

        if(position<mImageList.size())
        {
            curPicItem = mImageList.get(position);
        }

        mImagePosTextView.setText(position+1 + DIVIDER + mImageList.size());

        mAdapter.notifyDataSetChanged();
    }




    @Override
    public void dismiss() {

        super.dismiss();
    }


    @Override
    public void selectpage(FeedPic item, int position, int totalpage) {

        curPicItem=item;
        // The total in the title comes from the list size, not from totalpage.
        mImagePosTextView.setText(position+1 + DIVIDER + mImageList.size());


    }



    @Override
    public void onClose() {
        dismiss();
    }
}
