/*
 * Shows one image full-screen on a black, title-less theme. When the path is non-empty, the
 * ImageWorker loads it into the zoomable photo view, and tapping the image closes the dialog. An
 * empty or null path leaves the view blank and adds no tap listener.
 */
package com.zenbedor.ui.cp;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.uilib.photoview.MyPhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

public class ImagePreviewDialog extends Dialog {

    ImageWorker m_imgWorker;
    private String imagepath;
    public ImagePreviewDialog(Context context, String path,ImageWorker _imgWorker) {
        super(context,android.R.style.Theme_Black_NoTitleBar);

        this.m_imgWorker = _imgWorker;

        setContentView(R.layout.imagepreviewdialog);

        imagepath = path;
        if (!TextUtils.isEmpty(imagepath)) {
            MyPhotoView image = (MyPhotoView) findViewById(com.dl7.player.R.id.image);
            // The path is passed as both arguments of loadImage.
            this.m_imgWorker.loadImage(imagepath,imagepath, image);
            image.setOnViewTapListener(tablistener);
        }
        // Runs after setContentView, so the window already exists when its animation style is set.
        getWindow().setWindowAnimations(R.style.image_browser);
    }

    public void dismiss()
    {
        super.dismiss();
    }


    PhotoViewAttacher.OnViewTapListener tablistener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            dismiss();

        }
    };


    public static interface OnDismissListener
    {
        abstract void onDismiss();
    }


}
