package com.velvalix.wallpapers.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.provider.Settings;

import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.pojo.Wallpaper;

import java.util.ArrayList;

/**
 * Stored preferences, the access keys sent with every API call, and small device helpers.
 */
public class Utils {

    private static final String PREFERENCES = "wallpapers_preferences";
    /** Preference key of the user key that the server's login returned. */
    public static final String USER_KEY = "user_key";
    /** Preference key of the push registration id. */
    public static final String NOTIFICATION_KEY = "notification_key";

    /** Id of the next push notification, so a new one does not replace one still showing. */
    public static int NOTIFY_COUNT = 0;

    /** Tint of the toolbar icons: white over the primary colour. */
    public static int colorFilterTint = Color.WHITE;
    public static PorterDuff.Mode colorFiltermode = PorterDuff.Mode.SRC_ATOP;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getPrefrencesBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void setPrefrencesBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getPrefrencesString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setPrefrencesString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getAPIAccessKey(Context context) {
        return context.getResources().getString(R.string.api_access_key);
    }

    /** Empty while signed out. */
    public static String getUserAccessKey(Context context) {
        return getPrefrencesString(context, USER_KEY);
    }

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setNotificationKey(String key, Context context) {
        setPrefrencesString(context, NOTIFICATION_KEY, key);
    }

    public static boolean isNetworkAvailable(Context context) {
        return Common.isNetworkAvailable(context);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Drops the footer row (id "-1") that the previous page left at the end of a paged list. */
    public static void removeFooterRow(ArrayList<Wallpaper> list) {
        if (!list.isEmpty() && list.get(list.size() - 1).getId().equals("-1")) {
            list.remove(list.size() - 1);
        }
    }
}
