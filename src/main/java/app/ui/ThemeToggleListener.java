/*
 * Flips the dark-mode setting on click. It stores the opposite of the flag captured at
 * construction through ThemePrefs, then recreates the activity so that the stored theme takes
 * effect.
 */
package app.ui;

import android.view.View;

import org.dratelin.vrapp.MainActivity;

// ThemeToggleListener — inverte a opção recebida e recria a Activity.

public final class ThemeToggleListener implements View.OnClickListener {

    public final MainActivity activity;
    public final boolean darkMode;

    public ThemeToggleListener(MainActivity act, boolean isDark) {
        activity = act;
        darkMode = isDark;
    }

    @Override
    public void onClick(View view) {
        boolean newDarkMode = !darkMode;
        com.bumptech.glide.ThemePrefs.setDarkMode(activity, newDarkMode);
        activity.recreate();
    }
}
