package com.zenbedor.base.log;

import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.user.IUserMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters every request to the app's server carries: device id, user id, version
 * and channel.
 */
public class UrlManagerUtils {
	/** The suffix built last; set to null when the user or a setting changes, to rebuild it. */
	public static String tag_added;

	/** "did=..&uid=..&ver=..&chl=..", without a leading or trailing &. */
	public static String getUrlSuffix() {
		String suffix = tag_added;
		if (suffix == null) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : getUrlSuffixMap().entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(encode(e.getValue()));
			}
			suffix = sb.toString();
			tag_added = suffix;
		}
		return suffix;
	}

	/** The same parameters as a map, to post. */
	public static HashMap<String, String> getUrlSuffixMap() {
		HashMap<String, String> map = new java.util.LinkedHashMap<String, String>();
		IUserMgr user = ModMgr.getUserMgr();
		map.put("did", DeviceInfo.DEVICE_ID);
		map.put("uid", "" + (user == null ? 0 : user.getUserID()));
		map.put("ver", AppInfo.VERSION_CODE);
		map.put("chl", AppInfo.CHANNEL);
		return map;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
