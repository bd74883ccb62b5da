/*
 * A GenericDraweeView that times its own loads. ConfigConstants.getDraweeController attaches the
 * listener built by getControllerListener; onSubmit stamps the start time, and the final image or
 * a failure reports the elapsed uptime to the PerfListener under mTag. initInstrumentation
 * supplies the tag and listener; while the listener is null nothing is reported.
 */
package com.zenbedor.ui.cp;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A drawee that reports to a PerfListener how long its picture took to load.
 */
public class InstrumentedDraweeView extends GenericDraweeView {
    private String mTag;
    private PerfListener mPerfListener;
    /**
     * One start time per view; a new submit overwrites it, so a load replaced midway is timed from
     * the newer submit.
     */
    private long mStartTime;

    public InstrumentedDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * tag names the picture in the reports (its url).
     */
    public void initInstrumentation(String tag, PerfListener perfListener) {
        mTag = tag;
        mPerfListener = perfListener;
    }

    /**
     * Each call returns a new listener, but all of them share this view's fields.
     */
    ControllerListener<ImageInfo> getControllerListener() {
        return new BaseControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                mStartTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (mPerfListener != null)
                    mPerfListener.reportSuccess(mTag, SystemClock.uptimeMillis() - mStartTime);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (mPerfListener != null)
                    mPerfListener.reportFailure(mTag, SystemClock.uptimeMillis() - mStartTime, throwable);
            }
        };
    }
}
