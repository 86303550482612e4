/*
 * Removes every WebView cookie. The sync manager is created first because older Android versions
 * require it before CookieManager is used.
 */
package vn.belretro.openidsdk.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil {
	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}
}
