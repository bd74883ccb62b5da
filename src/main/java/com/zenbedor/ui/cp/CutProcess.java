/*
 * Holds a crop region for a Fresco postprocessor as four fractions: start x, start y, width and
 * height. The constructor stores each value unchanged.
 */
package com.zenbedor.ui.cp;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class CutProcess extends BasePostprocessor
{
    private float mBeginXPercent;
    private float mBeginYPercent;
    private float mCutWidthPercent;
    private float mCutHeightPercent;


    public CutProcess(float xPercent, float yPercent, float widthPercent, float heightPercent)
    {
        mBeginXPercent = xPercent;
        mBeginYPercent = yPercent;
        mCutWidthPercent = widthPercent;
        mCutHeightPercent = heightPercent;
    }
}
