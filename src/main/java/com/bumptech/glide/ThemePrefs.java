/*
 * Reads and writes the dark_mode flag in the private dratelin_prefs preferences: isDarkMode gives
 * false until a value is stored, and apply saves asynchronously.
 */
package com.bumptech.glide;

import android.content.Context;

// The theme preference.
public final class ThemePrefs {

    public static boolean isDarkMode(Context context) {
        return context.getSharedPreferences("dratelin_prefs", Context.MODE_PRIVATE).getBoolean("dark_mode", false);
    }

    public static void setDarkMode(Context context, boolean dark) {
        context.getSharedPreferences("dratelin_prefs", Context.MODE_PRIVATE).edit().putBoolean("dark_mode", dark).apply();
    }
}
