/*
 * Makes blocking GET, POST and download requests over HttpURLConnection and returns an HttpResult.
 * Code 200 means success, 0 means no status or a failed transfer, and any other code is the
 * server's status. open sets the timeouts and writes a POST body. request buffers a 200 body in
 * memory, while download streams it to a file through copy. During a download, copy posts each
 * chunk to the main thread through MessageManager. asyncDownload runs download on a NET pool
 * thread and then posts finish or failed.
 */
package com.zenbedor.base.http;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests through HttpURLConnection, so the JVM's proxy settings apply. The blocking calls
 * are made on worker threads; asyncDownload reports on the main thread.
 *
 * A post with encryption on sends one form field, data = EasyAES(JSON of the parameters); with
 * it off the parameters go as they are.
 */
public class HttpSession {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * On by default. It affects only post, so getString is unchanged by it.
	 */
	private boolean useEncrypt = true;

	/** The body of a GET, or null on any failure. */
	public static String getString(String url) {
		// Each helper call makes a fresh session, so calls share no settings.
		HttpSession s = new HttpSession();
		return s.result(s.request(url, null));
	}

	/** The body of a POST of params, or null on any failure. */
	public static String getStringByPost(String url, HashMap<String, String> params, boolean encrypt) {
		HttpSession s = new HttpSession();
		s.setUseEncrypt(encrypt);
		return s.result(s.post(url, params));
	}

	public void setUseEncrypt(boolean useEncrypt) {
		this.useEncrypt = useEncrypt;
	}

	public HttpResult post(String url, HashMap<String, String> params) {
		Map<String, String> form = params;
		if (useEncrypt) {
			// The whole map becomes one field: {a=1, b=2} is sent as data=, followed by the
			// URL-encoded AES of its JSON.
			form = new HashMap<String, String>();
			form.put("data", EasyAES.encryptString(JsonUtils.mapToJson(params)));
		}
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as empty, so key k gives "k=".
				body.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "utf-8"));
			}
		} catch (IOException e) {
			// An encoding failure returns code 0, so isOk is false.
			return new HttpResult();
		}
		return request(url, body.toString().getBytes());
	}

	/** Saves the body of url to path; true when the whole body came. */
	public boolean download(String url, String path) {
		return download(url, path, null).isOk();
	}

	/** Downloads on a worker thread, reporting start, progress, then finish or failed. */
	public void asyncDownload(final String url, final String path, final IHttpNotify notify) {
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
			@Override
			public void run() {
				// Finish or failed is queued only after every start and progress post has been
				// queued.
				final HttpResult r = download(url, path, notify);
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (r.isOk()) {
							notify.IHttpNotifyFinish(HttpSession.this, r);
						} else {
							notify.IHttpNotifyFailed(HttpSession.this, r);
						}
					}
				});
			}
		});
	}

	private String result(HttpResult r) {
		// Any non-200 code, or code 0, gives null.
		return r.isOk() ? r.dataToString() : null;
	}

	private HttpURLConnection open(String url, byte[] postBody) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// The body is written here, before the caller reads the response code.
		if (postBody != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(postBody);
			out.close();
		}
		return conn;
	}

	private HttpResult request(String url, byte[] postBody) {
		HttpResult r = new HttpResult();
		HttpURLConnection conn = null;
		try {
			conn = open(url, postBody);
			r.code = conn.getResponseCode();
			// Only a 200 body is read. Other statuses keep their code with null data, so a caller
			// can still see a 404.
			if (r.code == 200) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(conn.getInputStream(), out, null, 0);
				r.data = out.toByteArray();
			}
		} catch (IOException e) {
			LogMgr.e("HttpSession", url + ": " + e);
			// 0 separates a transport error from any HTTP status.
			r.code = 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return r;
	}

	private HttpResult download(String url, String path, final IHttpNotify notify) {
		final HttpResult r = new HttpResult();
		HttpURLConnection conn = null;
		try {
			conn = open(url, null);
			r.code = conn.getResponseCode();
			if (r.code == 200) {
				// This is -1 when the server sends no length.
				final int size = conn.getContentLength();
				if (notify != null) {
					MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
						@Override
						public void call() {
							notify.IHttpNotifyStart(HttpSession.this, size, r);
						}
					});
				}
				// Making the path absolute means a bare file name still has a parent folder to
				// create.
				new File(path).getAbsoluteFile().getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(path);
				try {
					long got = copy(conn.getInputStream(), out, notify, size);
					// With Content-Length 1000 and 900 bytes copied, the code becomes 0 and
					// download reports failure, though the partial file stays at path. With an
					// unknown length (-1), any amount counts as complete.
					if (size >= 0 && got != size) {
						r.code = 0;
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			LogMgr.e("HttpSession", url + ": " + e);
			r.code = 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return r;
	}

	private long copy(InputStream in, OutputStream out, final IHttpNotify notify, final int size) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
				if (notify != null) {
					// The chunk must be copied, because the next read reuses buf before the
					// main-thread runner runs.
					final byte[] chunk = java.util.Arrays.copyOf(buf, n);
					// The running total, so with 8192-byte reads the reports go 8192, 16384 and
					// onward.
					final int done = (int) total;
					MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
						@Override
						public void call() {
							notify.IHttpNotifyProgress(HttpSession.this, size, done, chunk, chunk.length);
						}
					});
				}
			}
		} finally {
			// Closes the input even when a write fails. The output stream is left for the caller
			// to close.
			in.close();
		}
		return total;
	}
}
