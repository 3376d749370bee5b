/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package org.caldanor.android.util;

import android.util.Log;

public final class LogUtil {
	public static void d(String TAG, String log) {
		Log.d(TAG, log);
	}
}
