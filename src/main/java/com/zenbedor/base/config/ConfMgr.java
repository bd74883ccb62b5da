/*
 * Keeps the app's settings in memory as one Properties per section, filled from the section's file
 * the first time that section is touched. Every read goes through getStringValue, and the int,
 * long and bool getters parse its text. Every write goes through setStringValue, which changes the
 * in-memory copy and then rewrites the whole section file. Both of these methods lock on the
 * class, so the shared map and its Properties are touched by one thread at a time.
 */
package com.zenbedor.base.config;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.funvking.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The app's settings: (section, key) → value, kept on the device in one file per section
 * (files/config/<section>.ini). Every value is stored as text, so a value written as int can be
 * read as bool ("1" is true, "0" false) and the other way round. A set writes the file at once;
 * the last argument of the setters is not needed for that.
 */
public class ConfMgr {
	/**
	 * Nothing removes entries, so each section is read from disk at most once per process. Later
	 * changes made to the file by other means are not seen.
	 */
	private static final HashMap<String, Properties> sections = new HashMap<String, Properties>();

	public static int getIntValue(String section, String key, int def) {
		// Narrowed by a cast, so a stored "4294967297" reads as 1.
		return (int) getLongValue(section, key, def);
	}

	public static long getLongValue(String section, String key, long def) {
		String v = getStringValue(section, key, null);
		if (v == null) {
			return def;
		}
		// Text booleans are checked first, so a value stored as "true" reads as 1. Other text is
		// trimmed and parsed, so " 42 " gives 42 and "abc" gives def.
		if ("true".equals(v)) {
			return 1;
		}
		if ("false".equals(v)) {
			return 0;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean getBoolValue(String section, String key, boolean def) {
		String v = getStringValue(section, key, null);
		if (v == null) {
			return def;
		}
		if ("true".equals(v)) {
			return true;
		}
		if ("false".equals(v)) {
			return false;
		}
		try {
			// Any non-zero number counts as true, so "2" and "-1" both read as true.
			return Long.parseLong(v.trim()) != 0;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static synchronized String getStringValue(String section, String key, String def) {
		return load(section).getProperty(key, def);
	}

	public static void setIntValue(String section, String key, int value, boolean notify) {
		setStringValue(section, key, String.valueOf(value), notify);
	}

	public static void setLongValue(String section, String key, long value, boolean notify) {
		setStringValue(section, key, String.valueOf(value), notify);
	}

	public static void setBoolValue(String section, String key, boolean value, boolean notify) {
		// Stored as "1" or "0", so the numeric getters read a bool as 1 or 0.
		setStringValue(section, key, value ? "1" : "0", notify);
	}

	public static synchronized void setStringValue(String section, String key, String value, boolean notify) {
		Properties p = load(section);
		// Removing the key makes the next read return the caller's default.
		if (value == null) {
			p.remove(key);
		} else {
			p.setProperty(key, value);
		}
		OutputStream out = null;
		try {
			File f = file(section);
			f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			// A failed save is only logged, but the in-memory change stays, so this process still
			// reads the new value.
			p.store(out, null);
		} catch (IOException e) {
			LogMgr.e("ConfMgr", "save " + section + ": " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * Reached only from the two synchronized methods. A missing or unreadable file still caches a
	 * Properties that is empty or partly loaded, so defaults apply from then on.
	 */
	private static Properties load(String section) {
		Properties p = sections.get(section);
		if (p == null) {
			p = new Properties();
			File f = file(section);
			if (f.exists()) {
				InputStream in = null;
				try {
					in = new FileInputStream(f);
					p.load(in);
				} catch (IOException e) {
					LogMgr.e("ConfMgr", "load " + section + ": " + e);
				} finally {
					close(in);
				}
			}
			sections.put(section, p);
		}
		return p;
	}

	private static File file(String section) {
		return new File(App.getInstance().getFilesDir(), "config/" + section + ".ini");
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignore) {
			}
		}
	}
}
