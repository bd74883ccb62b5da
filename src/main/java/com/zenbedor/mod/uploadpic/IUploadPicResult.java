package com.zenbedor.mod.uploadpic;

/**
 * Result of UploadPicMgr.uploadPic, called on the main thread.
 */
public interface IUploadPicResult {
    void IUploadPicResult_onSuccess();

    void IUploadPicResult_onFailed(int errcode);
}
