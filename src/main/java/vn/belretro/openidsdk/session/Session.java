/*
 * Stores one access token in private shared preferences and rebuilds a Session from it. A Session
 * in memory only holds the token, and setAccessToken does not write it back to storage.
 */
package vn.belretro.openidsdk.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Session {
    private static final String PREF = "PREF";
    private static final String ACCTK = "ACCTK";
    private String accessToken;

    public Session(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns null when no token is stored or the stored token is empty, so callers must check for
     * null.
     */
    public static Session getActiveSession(Context context) {
        Session session = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString(ACCTK, null);
        if(!TextUtils.isEmpty(accessToken)) {
            session = new Session(accessToken);
        }
        return session;
    }

    public static void saveAccessToken(Context context, String accessToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the write to disk
        // finishes.
        sharedPreferences.edit().putString(ACCTK, accessToken).commit();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Clears the whole PREF file, not only the token key.
        sharedPreferences.edit().clear().commit();
    }
}
