package com.zenbedor.base.cache;

import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.funvking.App;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text cached on the device by (category, key), each entry with its lifetime. A read after the
 * lifetime gives null. Files: <cache folder>/kwcache/<category>/<MD5 of key>, the expiry time
 * (ms) on the first line, the text after it.
 */
public class CacheMgr {
	private static final CacheMgr instance = new CacheMgr();

	public static CacheMgr getInstance() {
		return instance;
	}

	/** The cached text, or null when there is none or it has expired. */
	public synchronized String read(String category, String key) {
		String path = path(category, key);
		String s = KwFileUtils.fileRead(path);
		int nl = s == null ? -1 : s.indexOf('\n');
		if (nl < 0) {
			return null;
		}
		long expiry;
		try {
			expiry = Long.parseLong(s.substring(0, nl));
		} catch (NumberFormatException e) {
			return null;
		}
		if (System.currentTimeMillis() >= expiry) {
			KwFileUtils.deleteFile(path);
			return null;
		}
		return s.substring(nl + 1);
	}

	/** Keeps value for seconds (flag, 1 or 2 at the call sites, does not change that). */
	public synchronized boolean cache(String category, int seconds, int flag, String key, String value) {
		long expiry = System.currentTimeMillis() + seconds * 1000L;
		return KwFileUtils.writeFile(path(category, key), (expiry + "\n" + value).getBytes(Charset.forName("UTF-8")));
	}

	public synchronized void delete(String category, String key) {
		KwFileUtils.deleteFile(path(category, key));
	}

	private String path(String category, String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
			return new File(App.getInstance().getCacheDir(), "kwcache/" + category + "/" + new BigInteger(1, md5).toString(16))
					.getPath();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
