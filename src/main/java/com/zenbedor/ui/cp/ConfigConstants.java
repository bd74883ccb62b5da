package com.zenbedor.ui.cp;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * The Fresco set-up of the picture browser: pipeline, drawee look and controllers.
 */
public class ConfigConstants {

    /**
     * The app ships no native libraries, so the pipeline decodes in Java.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .experiment().setNativeCodeDisabled(true)
                .build();
    }

    /**
     * The whole picture, fitted, with a progress bar while it loads.
     */
    public static GenericDraweeHierarchy getGenericDraweeHierarchy(Context context) {
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
    }

    /**
     * Loads request into view, replacing its old load; animations play by themselves.
     */
    public static DraweeController getDraweeController(ImageRequest request, DraweeView view) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(true);
        if (view instanceof InstrumentedDraweeView)
            builder.setControllerListener(((InstrumentedDraweeView) view).getControllerListener());
        return builder.build();
    }
}
