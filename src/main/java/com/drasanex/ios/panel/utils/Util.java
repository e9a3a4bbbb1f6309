/*
 * Static helpers that each take a Context. Every preference read or write opens the same private
 * file by name, so the int and boolean helpers share one key space. Memory figures come from a new
 * ActivityManager.MemoryInfo on each call and are cut to whole megabytes. Screen sizes come from
 * the display metrics.
 */
package com.drasanex.ios.panel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Shared helpers: the app's one preference file, memory figures in megabytes, screen sizes and the
 * store page.
 */
public class Util {

    private static final String PREFERENCES_NAME = "panel_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * -1 when the key was never stored.
     */
    public static int getIntPreference(String key, Context context) {
        return getPreferences(context).getInt(key, -1);
    }

    public static boolean getBooleanPreference(String key, Context context) {
        // A key that was never stored reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setPreference(String key, int value, Context context) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after it already sees the new value.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setPreference(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static int getTotalRAM(Context context) {
        // The long byte count is divided by 1048576 before the int cast, and fractions are
        // dropped; 4 GiB of total memory gives 4096.
        return (int) (getMemoryInfo(context).totalMem / (1024 * 1024));
    }

    /**
     * Total memory less what is available, in megabytes.
     */
    public static int getUsedRAM(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        // Subtracts in bytes before dividing, so 4096 MB total with 1024 MB available gives 3072.
        return (int) ((memoryInfo.totalMem - memoryInfo.availMem) / (1024 * 1024));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int convertDpToPixel(int dp, Context context) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 and returns 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens this app's page in the store app.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // The context may not be an activity, and starting an activity from a non-activity context
        // without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
