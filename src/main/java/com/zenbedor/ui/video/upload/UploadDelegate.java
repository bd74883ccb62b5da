/*
 * Callbacks through which an upload reports its start, its percent progress and its final success
 * or failure.
 */
package com.zenbedor.ui.video.upload;

/**
 * 上传进度回调
 */
public interface UploadDelegate {
	void onUploadStart();

	void onUploadProgress(int progress);

	void onUploadFinish(boolean bSuccess);
}
