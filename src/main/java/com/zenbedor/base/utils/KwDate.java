package com.zenbedor.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A Date with the app's text forms ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") and arithmetic. */
public class KwDate extends Date {
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	public KwDate() {
	}

	/** Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; other text gives the current time. */
	public KwDate(String text) {
		for (String f : new String[] { DATE_TIME, DATE }) {
			try {
				setTime(new SimpleDateFormat(f, Locale.US).parse(text).getTime());
				return;
			} catch (ParseException | NullPointerException ignore) {
			}
		}
	}

	/** Adds n units of unitSeconds seconds. */
	public KwDate increase(int unitSeconds, int n) {
		setTime(getTime() + 1000L * unitSeconds * n);
		return this;
	}

	public KwDate decrease(int unitSeconds, int n) {
		return increase(unitSeconds, -n);
	}

	/** (this - other) in units of unitSeconds seconds. */
	public long sub(Date other, int unitSeconds) {
		return (getTime() - other.getTime()) / 1000L / unitSeconds;
	}

	public String toFormatString(String format) {
		return new SimpleDateFormat(format, Locale.US).format(this);
	}

	public String toDateTimeString() {
		return toFormatString(DATE_TIME);
	}

	public String toDateString() {
		return toFormatString(DATE);
	}

	/** The day of this date, "yyyy-MM-dd". */
	public String today() {
		return toDateString();
	}

	public int getCurHour() {
		return field(Calendar.HOUR_OF_DAY);
	}

	public int getCurMinute() {
		return field(Calendar.MINUTE);
	}

	private int field(int f) {
		Calendar c = Calendar.getInstance();
		c.setTime(this);
		return c.get(f);
	}
}
