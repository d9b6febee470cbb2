/*
 * Stores a single cookie string under one key of a private preferences file, so signing in or
 * switching account replaces the previous cookie. A cookie counts as signed in when ds_user_id=
 * followed by at least one digit appears anywhere in it. For example, "csrftoken=x; ds_user_id=42"
 * passes, while "ds_user_id=" alone fails.
 */
package io.syteno.dmsaverforinsta.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/**
 * Keeps the current account's session cookie in SharedPreferences.
 */
public class CookieManager {

    private static final String PREFERENCES = "cookies";
    private static final String KEY_COOKIE = "cookie";

    /**
     * The value that MainPresenter.loadUserInfo reads from the cookie.
     */
    private static final Pattern USER_ID = Pattern.compile("ds_user_id=\\d+");

    private final SharedPreferences mPreferences;

    public CookieManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored cookie, or "" when there is none.
     */
    public String getCookie() {
        return mPreferences.getString(KEY_COOKIE, "");
    }

    public void setCookie(String cookie) {
        // apply writes to disk in the background, but a getCookie right after it already sees the
        // new value.
        mPreferences.edit().putString(KEY_COOKIE, cookie).apply();
    }

    public void clearCookie() {
        mPreferences.edit().remove(KEY_COOKIE).apply();
    }

    public boolean isValid() {
        return holdsUserId(getCookie());
    }

    /**
     * True when the cookie names a signed-in user. A null cookie holds none.
     */
    public static boolean holdsUserId(String cookie) {
        // find searches the whole string, so the id may sit among other cookies.
        return cookie != null && USER_ID.matcher(cookie).find();
    }
}
