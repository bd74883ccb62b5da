/*
 * Soft-keyboard helpers that work through the InputMethodManager of a view's context.
 */
package com.zenbedor.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtils {
	public static void hideKeyboard(Activity activity) {
		View v = activity.getCurrentFocus();
		// With no focused view, the window's decor view gives the window token, which is all that
		// hiding needs.
		hideKeyboard(v != null ? v : activity.getWindow().getDecorView());
	}

	public static void hideKeyboard(View v) {
		imm(v).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showKeyboard(View v) {
		// Focus is requested first because showSoftInput acts on the focused view.
		v.requestFocus();
		imm(v).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	private static InputMethodManager imm(View v) {
		return (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
