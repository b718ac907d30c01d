package com.calmevan.music;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * App-wide helpers: the app context, the loader settings and text helpers.
 */
public final class AppUtils {
    public static final String PREF_LOADER_ORDER = "loader_order";
    public static final String PREF_DISABLED_LOADERS = "disabled_loaders";
    public static final String PREF_OFFLINE_MODE = "offline_mode";
    /**
     * Ids 0 to 4 in order, used when no order is stored and by resetLoaderOrder.
     */
    public static final String DEFAULT_LOADER_ORDER = "0,1,2,3,4";
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Loader ids in the order they run, stored as a comma list.
     */
    public static int[] getLoaderOrder(Context context) {
        return parseIds(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LOADER_ORDER, DEFAULT_LOADER_ORDER));
    }

    public static void resetLoaderOrder(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LOADER_ORDER, DEFAULT_LOADER_ORDER).apply();
    }

    public static ArrayList<Integer> getDisabledLoaders(Context context) {
        ArrayList<Integer> disabled = new ArrayList<>();
        // With nothing stored the default is an empty string, which parseIds turns into no ids.
        for (int id : parseIds(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DISABLED_LOADERS, ""))) {
            disabled.add(id);
        }
        return disabled;
    }

    /**
     * Spaces around each id are allowed: " 3, 1 " gives [3, 1]. A blank list gives an empty array,
     * and a trailing comma is dropped, so "1,2," gives [1, 2]. An empty middle part as in "1,,2",
     * or anything that is not a number, throws NumberFormatException. A null list throws
     * NullPointerException.
     */
    public static int[] parseIds(String list) {
        if (list.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = list.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }

    public static boolean isOfflineMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_OFFLINE_MODE, false);
    }

    /**
     * Lower case words separated by single spaces; without keepPunctuation every character that
     * is not a letter or digit separates words.
     */
    public static String normalize(String text, boolean keepPunctuation) {
        // ENGLISH keeps lower-casing the same on every device; in a Turkish locale "I" would not
        // become "i".
        String lower = text.toLowerCase(Locale.ENGLISH);
        if (!keepPunctuation) {
            // Example: "Rock & Roll!" becomes "rock roll " here and "rock roll" after the trim.
            lower = lower.replaceAll("[^\\p{L}\\p{N}]+", " ");
        }
        // Also collapses the whitespace that is kept when keepPunctuation is set.
        return lower.trim().replaceAll("\\s+", " ");
    }

    /**
     * The normalized text as a query, URL encoded when asked.
     */
    public static String toQuery(String text, boolean encode, boolean keepPunctuation) {
        String query = normalize(text, keepPunctuation);
        if (!encode) {
            return query;
        }
        try {
            // URLEncoder turns spaces into "+", so "rock roll" becomes "rock+roll".
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The theme's value of each attribute, or the colour resource at the same index when the
     * theme has none.
     */
    public static int[] resolveColors(Context context, int[] attrs, int[] defaults) {
        int[] colors = new int[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            // Each attribute gets its own TypedArray, recycled at once. defaults must be at least
            // as long as attrs.
            TypedArray values = context.obtainStyledAttributes(new int[]{attrs[i]});
            colors[i] = values.getColor(0, ContextCompat.getColor(context, defaults[i]));
            values.recycle();
        }
        return colors;
    }
}
