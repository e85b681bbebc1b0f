/*
 * Static accessors for app-wide flags and a per-date counter, all kept in one preferences file
 * named by R.string.myPrefs. Flag keys come from string resources, while the counter key is
 * whatever date string the caller passes. Each setter uses apply, which writes to disk in the
 * background, while a getter in the same process sees the new value at once.
 */
package com.quatero.basic.civil.engineering;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsManager {

    // Speak Settings
    public static boolean getSpeakEnabled(Context context){
        // Defaults to false, so read-aloud stays off until it is set.
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.myPrefs),Context.MODE_PRIVATE);
        return sp.getBoolean(context.getString(R.string.enableSpeak),false);
    }

    public static void setSpeakEnabled(Context context, boolean enabled){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.myPrefs),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.enableSpeak),enabled).apply();
    }

    // Show Ads Settings
    public static void setShowAds(Context context, boolean showAds){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.myPrefs),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.showAds),showAds).apply();
    }

    /**
     * Defaults to true, so ads show unless they are turned off.
     */
    public static boolean getShowAds(Context context){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.myPrefs),Context.MODE_PRIVATE);
        return sp.getBoolean(context.getString(R.string.showAds),true);
    }

    // Allow DownLoad Settings

    public static void setAllowDownload(Context context, boolean allow){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.myPrefs),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.allowDownload),allow).apply();
    }

    public static boolean getAllowDownload(Context context){
        // Defaults to false, so downloads fall under the daily cap until they are allowed.
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.myPrefs),Context.MODE_PRIVATE);
        return sp.getBoolean(context.getString(R.string.allowDownload),false);
    }

    // Set Time
    public static void setTime(Context context, String date, int time){
        // Stores the count under the caller's key, which PDFActivity passes as the day's date;
        // entries for earlier dates are never removed.
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.myPrefs),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(date,time).apply();
    }

    public static int getTime(Context context, String date){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.myPrefs),Context.MODE_PRIVATE);
        // Returns 0 for a date never stored, which is how each day's count starts.
        return sp.getInt(date,0);
    }


}
