/*
 * Passes each switch change to a new ThemeToggleListener built for the host MainActivity, with the
 * state inverted, so the stored choice follows isChecked. requireActivity throws when the fragment
 * is detached, and the cast requires MainActivity as the host.
 */
package app.settings;

import android.widget.CompoundButton;

import app.store.SettingsFragment;
import app.ui.ThemeToggleListener;

import org.dratelin.vrapp.MainActivity;

// Kind 1: SettingsFragment's dark mode switch, which saves the choice and recreates the activity.
public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SettingsFragment fragment;

    public SwitchListener(int kind, SettingsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // ThemeToggleListener saves the inverse of the state it was given.
        new ThemeToggleListener((MainActivity) fragment.requireActivity(), !isChecked).onClick(button);
    }
}
