/*
 * Sends messages to Log.d under one tag, but only after setEnable(true); the flag starts false.
 */
package vn.belretro.openidsdk.util;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "OpenIdSDK";
	private static boolean enable;

	public static void setEnable(boolean enable) {
		DebugLog.enable = enable;
	}

	public static void d(String message) {
		if (enable) {
			Log.d(TAG, message);
		}
	}
}
