/*
 * Lets the user pick a video and write a description, then publishes the video in two steps. The
 * file is put to OSS under a generated key; on success, postAnim sends that key, the text, the
 * file size and the video's dimensions to the server on a network thread. Progress and the final
 * result come back through the UploadDelegate methods, which are reached through
 * MessageManager.asyncRun. buploading blocks a second publish until onUploadFinish clears it.
 */
package com.zenbedor.ui.video.upload;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.cp.GetPathFromUri4kitkat;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

/**
 * 上传视频：选一个视频，写一段话，视频先传到OSS，再把它告诉服务器。Opened from the pictures tab's
 * upload menu; the upload reports to this page through UploadDelegate, and each finished upload
 * counts against CPIndicatorFragment's video limit.
 */
public class UploadAnimFragment extends BaseFragment implements UploadDelegate {
    public static final String Tag = "UploadAnimFragment";
    /**
     * The same code is checked in onActivityResult so that only the picker's result sets
     * videopath.
     */
    final int PICK_VIDEO_REQ_CODE = 10002;
    private String bucket = "your-oss-bucket";

    View rootview;
    String videopath;
    /**
     * Set on start and cleared on finish; while set, the publish button only shows a notice.
     */
    boolean buploading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.uploadanim_fragment, container, false);
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText("发布视频");
        TextView tvRight = (TextView) rootview.findViewById(R.id.tv_Right);
        tvRight.setText("发布");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(clickListener);
        rootview.findViewById(R.id.addvideoview).setOnClickListener(clickListener);
        rootview.findViewById(R.id.returnbtn).setOnClickListener(clickListener);
        return rootview;
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        // A cancelled pick or an empty result leaves any earlier choice unchanged.
        if (requestcode != PICK_VIDEO_REQ_CODE || resultcode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        videopath = GetPathFromUri4kitkat.getPath(getActivity(), data.getData());
        ((TextView) rootview.findViewById(R.id.videopath)).setText(new File(videopath).getName());
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.addvideoview) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO_REQ_CODE);
            } else if (v.getId() == R.id.tv_Right) {
                if (buploading) {
                    BaseToast.show("正在发布内容");
                    return;
                }
                // The file is checked again at publish time, since it may have been removed after
                // it was picked.
                if (TextUtils.isEmpty(videopath) || !new File(videopath).exists()) {
                    BaseToast.show("请选择视频");
                    return;
                }
                TextView textedit = (TextView) rootview.findViewById(R.id.contentedit);
                upload(videopath, textedit.getText().toString());
            } else if (v.getId() == R.id.returnbtn) {
                FragmentControl.getInstance().closeFragment();
            }
        }
    };

    /** Puts the video to OSS as tmp/uploadanim/<token>, then posts it to the server. */
    void upload(final String path, final String text) {
        // The loading view is shown and the flag set before the async put begins.
        onUploadStart();
        // The object key is built from the date, a random number from 0 to 999999, the user id and
        // the file's extension; the random part is written directly before the id digits.
        final String token = "tmp/uploadanim/" + new KwDate().today() + "_" + new Random().nextInt(1000000)
                + ModMgr.getUserMgr().getUserID() + "." + KwFileUtils.getFileExtension(path);
        PutObjectRequest put = new PutObjectRequest(bucket, token, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percent rounded down, for example 512 of 2048 bytes gives 25; a total of 0 gives
                // 0 instead of dividing by zero.
                final int progress = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
                // Progress is reported through MessageManager.asyncRun, the same route finish
                // uses, rather than from the OSS callback directly.
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        onUploadProgress(progress);
                    }
                });
            }
        });
        App.getInstance().getOssClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The upload only counts as finished after the server post; postAnim ends by
                // calling finish.
                postAnim(token, path, text);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                finish(false);
            }
        });
    }

    void postAnim(final String token, final String path, final String text) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", "" + ModMgr.getUserMgr().getUserID());
                map.put("description", text);
                map.put("token", token);
                // fsize is the local file's size, sent as text.
                map.put("fsize", "" + KwFileUtils.getFileSize(path));
                // An unknown size stays 0: the player then fills the screen's height.
                int x = 0, y = 0;
                // A width that parses keeps its value even if the height then fails; the missing
                // side stays 0.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(path);
                    x = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    y = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    mmr.release();
                } catch (Exception e) {
                    // no size in the file's metadata
                }
                map.put("x", "" + x);
                map.put("y", "" + y);
                // The fields are turned into JSON and encrypted; an empty result ends the upload
                // as a failure without posting.
                String data = EasyAES.encryptString(JsonUtils.mapToJson(map));
                if (TextUtils.isEmpty(data)) {
                    finish(false);
                    return;
                }
                HttpSession hs = new HttpSession();
                hs.setUseEncrypt(false);
                HashMap<String, String> ps = new HashMap<String, String>();
                ps.put("data", data);
                HttpResult rt = hs.post("http://api.example/php/uploaddata.php?act=uploadanim&"
                        + UrlManagerUtils.getUrlSuffix(), ps);
                // Success needs both an OK HTTP result and a body of exactly "success".
                finish(rt.isOk() && "success".equals(rt.dataToString()));
            }
        });
    }

    /**
     * Every end of an upload passes through here, whether the OSS put fails, encryption fails or
     * the server answers.
     */
    void finish(final boolean bsuccess) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                onUploadFinish(bsuccess);
            }
        });
    }

    @Override
    public void onUploadStart() {
        buploading = true;
        // The keyboard is hidden so the loading view is not covered while the upload runs.
        UIUtils.hideKeyboard(rootview);
        rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadProgress(int progress) {
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText("已上传" + progress + "%");
    }

    @Override
    public void onUploadFinish(boolean bSuccess) {
        // The flag is cleared before the isAdded check, so it is reset even when the page is gone.
        buploading = false;
        // A successful upload is counted even if this page is no longer shown.
        if (bSuccess && CPIndicatorFragment.getInstance() != null) {
            CPIndicatorFragment.getInstance().curUploadAnimNum++;
        }
        // The page may have been closed while the upload ran; its views are left alone then.
        if (!isAdded()) {
            return;
        }
        rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText("发布视频");
        if (bSuccess) {
            BaseToast.show("发布视频成功");
            // Success closes the page; on failure it stays open with the chosen video, so
            // publishing can be tried again.
            FragmentControl.getInstance().closeFragment();
        } else {
            BaseToast.show("上传视频失败，请稍后再试");
        }
    }
}
