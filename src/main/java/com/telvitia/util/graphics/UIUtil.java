package com.telvitia.util.graphics;

import android.content.Context;
import android.os.Build;
import android.widget.AbsListView;

public class UIUtil {

	/**
	 * Tints the glow a list shows when it is pulled past its ends (from Android 10, where lists
	 * take an edge colour).
	 */
	public static void changeEdgeEffect(Context context, AbsListView listView, int colorRes) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			listView.setEdgeEffectColor(context.getResources().getColor(colorRes));
		}
	}
}
