package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AndroidVideoCache library (not served by Maven Central): only getProxyUrl, which
 * App.getProxy() hands to AudioPlayer. A track fetched whole is played from its cached file; until
 * then the url itself is returned while the track is fetched into the cache in the background.
 */
public class HttpProxyCacheServer {
	private final File cacheDir;
	private final Set<String> fetching = new HashSet<String>();

	public HttpProxyCacheServer(Context context) {
		cacheDir = new File(context.getCacheDir(), "audio-cache");
		cacheDir.mkdirs();
	}

	public String getProxyUrl(final String url) {
		if (url == null || !url.startsWith("http"))
			return url;
		final File cached = new File(cacheDir, md5(url));
		if (cached.exists())
			return cached.getAbsolutePath();
		synchronized (fetching) {
			if (!fetching.add(url))
				return url;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(url, cached);
				synchronized (fetching) {
					fetching.remove(url);
				}
			}
		}, "audio-cache").start();
		return url;
	}

	private void fetch(String url, File cached) {
		File tmp = new File(cached.getPath() + ".download");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200)
				return;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[16384];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			out.close();
			in.close();
			long len = conn.getContentLengthLong();
			if (len < 0 || tmp.length() == len)
				tmp.renameTo(cached);
		} catch (Exception e) {
			// a failed fetch leaves no cached file; the url is used again next time
		} finally {
			tmp.delete();
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(s.hashCode());
		}
	}
}
