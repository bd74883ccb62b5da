package com.zenbedor.base.http;

/** The progress of HttpSession.asyncDownload, reported on the main thread. */
public interface IHttpNotify {
	void IHttpNotifyStart(HttpSession session, int filesize, HttpResult result);

	void IHttpNotifyProgress(HttpSession session, int filesize, int downsize, byte[] buffer, int bytes);

	void IHttpNotifyFinish(HttpSession session, HttpResult result);

	void IHttpNotifyFailed(HttpSession session, HttpResult result);
}
