/*
 * Opens the PhotoSelectorActivity picker from an activity or a fragment, passing the maximum count
 * and the paths already chosen. The picker's result is turned into a list of original file paths.
 * The caller forwards its onActivityResult here, and only results carrying this class's request
 * code are parsed.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class PickImageControl {

    private static PickImageControl g_instance;
    /**
     * Request code used by both launch methods and checked again in onPickedImages.
     */
    final int PICK_IMAGE_REQ_CODE = 10001;
    public static PickImageControl getInstance(){

        // Created lazily on the first call and reused afterward.
        if(null == g_instance) g_instance = new PickImageControl();
        return g_instance;
    }

    public void jumpToPickImagesPage(Activity activity, ArrayList<String> fileArr, int maxnum )
    {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra("key_max", maxnum);
        intent.putStringArrayListExtra("select_pic", fileArr);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, PICK_IMAGE_REQ_CODE);
    }

    public void jumpToPickImagesPage(Fragment fragment, ArrayList<String> fileArr, int maxnum )
    {
        Intent intent = new Intent(fragment.getContext(), PhotoSelectorActivity.class);
        intent.putExtra("key_max", maxnum);
        intent.putStringArrayListExtra("select_pic", fileArr);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Started from the fragment so the result comes back to that fragment's onActivityResult.
        fragment.startActivityForResult(intent, PICK_IMAGE_REQ_CODE);
    }

    private List<String> onPickedImages(int requestCode, Intent data) {
        // Any other request code, or a result with no extras, gives null rather than an empty
        // list.
        if (requestCode == PICK_IMAGE_REQ_CODE && data != null
                && data.getExtras() != null) {

            return parsePickedImageList(data);
        }
        return null;
    }

    public List<String> parsePickedImageList(Intent data) {
        List<String> list = new ArrayList<String>();
        List<PhotoModel> photoModels = (List<PhotoModel>) data.getExtras().getSerializable("photos");
        // A missing or empty photos entry gives an empty list.
        if (photoModels != null && !photoModels.isEmpty()) {
            for (PhotoModel model : photoModels) {
                list.add(model.getOriginalPath());
            }
        }
        return list;
    }

    public List<String> onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the outcome depends only on the request code and the extras.
        return onPickedImages(requestCode, data);
    }
}
