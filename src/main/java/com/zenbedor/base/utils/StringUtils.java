package com.zenbedor.base.utils;

import java.util.ArrayList;

public class StringUtils {
	public static int String2Int(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Digits only, at least one. */
	public static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** The non-empty parts of s between sep; none for null or "". */
	public static String[] split(String s, char sep) {
		ArrayList<String> parts = new ArrayList<String>();
		if (s != null) {
			for (String p : s.split(java.util.regex.Pattern.quote(String.valueOf(sep)))) {
				if (p.length() > 0) {
					parts.add(p);
				}
			}
		}
		return parts.toArray(new String[0]);
	}
}
