package com.bumptech.glide;

import android.content.Context;

import java.util.List;

// The theme preference and Kotlin's intrinsics checks.
public final class d_2 {

    public static boolean c0(Context context) {
        return context.getSharedPreferences("dratelin_prefs", Context.MODE_PRIVATE).getBoolean("dark_mode", false);
    }

    public static void n0(Context context, boolean dark) {
        context.getSharedPreferences("dratelin_prefs", Context.MODE_PRIVATE).edit().putBoolean("dark_mode", dark).apply();
    }

    public static void g(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    public static void f(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean c(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void d(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    // Last index of the list, -1 when it is empty.
    public static int X(List list) {
        return list.size() - 1;
    }
}
