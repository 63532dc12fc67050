package com.telvitia.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

/**
 * The app's fonts. No font file ships with the app, so these are the platform's own typefaces.
 */
public class WidgetFactoryUtil {

	public static Typeface setNativeFont(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface setBoldNativeFont(Context context) {
		return Typeface.DEFAULT_BOLD;
	}

	/**
	 * The text set in the app's font, e.g. for a toolbar title.
	 */
	public static SpannableString getSpan(Context context, String text) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new TypefaceSpan("sans-serif"), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
