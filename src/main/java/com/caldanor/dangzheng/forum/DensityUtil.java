/*
 * Turns a dp size into whole pixels by scaling it with the screen density.
 */
package com.caldanor.dangzheng.forum;

import android.content.Context;

/**
 * Converts sizes given in dp to pixels of the screen.
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives (int) (4.5 +
		// 0.5) = 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
