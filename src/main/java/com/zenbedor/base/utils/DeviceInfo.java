/*
 * Fills its constants once, in a static initializer that runs when the class is first used. WIDTH
 * is the shorter screen side and HEIGHT the longer one, whatever the orientation. DEVICE_ID is
 * read from the app config, or created and stored there the first time. MAC_ADDR comes from the
 * wlan0 interface. getAndroidID reads the system id on each call.
 */
package com.zenbedor.base.utils;

import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.funvking.App;

import java.net.NetworkInterface;
import java.util.UUID;

/** This device: its ids and screen size in pixels. */
public class DeviceInfo {
	public static final int WIDTH;
	public static final int HEIGHT;
	/** An id made once for this install and kept in the settings ("device_id"). */
	public static final String DEVICE_ID;
	/** The Wi-Fi MAC address, "" when the system gives none. */
	public static final String MAC_ADDR;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
		HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
		String id = ConfMgr.getStringValue("appconfig", "device_id", "");
		// An empty stored value means no id exists yet. A random UUID without dashes (32 hex
		// characters) is then saved, so later runs reuse it.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			ConfMgr.setStringValue("appconfig", "device_id", id, false);
		}
		DEVICE_ID = id;
		MAC_ADDR = macAddress();
	}

	public static String getAndroidID() {
		String id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null id from the system becomes "".
		return id == null ? "" : id;
	}

	private static String macAddress() {
		try {
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// Each byte becomes two lowercase hex digits, and colons join them; a byte of -1
				// prints as ff.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
