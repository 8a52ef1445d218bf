/*
 * Handles the settings rows that need no account data, choosing by the action number its creator
 * passes. Action 0 opens LoginActivity, 1 shows the language picker, 2 opens a web link, and any
 * other value starts an email. Each action starts an activity or a dialog from the fragment's
 * context and keeps no state of its own.
 */
package app.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.dratelin.store.R;
import org.dratelin.vrapp.LoginActivity;

import app.ui.DialogActionListener;
import com.bumptech.glide.Helpers;

public final class SettingsRowListener implements View.OnClickListener {
    public final int action;
    public final SettingsFragment settings;

    public SettingsRowListener(SettingsFragment settingsFragment, int action) {
        this.action = action;
        this.settings = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        SettingsFragment settingsFragment = this.settings;
        switch (action) {
            case 0: {
                settingsFragment.startActivity(new Intent(settingsFragment.requireContext(), LoginActivity.class));
                break;
            }
            case 1: {
                String[][] languages = Helpers.LANGUAGES;
                // Both loops read 13 rows of LANGUAGES, the same count as the loop in
                // SettingsFragment.
                String[] names = new String[13];
                // Stays 0 when the saved code matches no row, so the first language is
                // preselected.
                int selected = 0;
                for (int index = 0; index < 13; index++) {
                    names[index] = languages[index][1];
                }
                // Mode 0 is MODE_PRIVATE. This is the same file and default that SettingsFragment
                // uses to show the current language.
                String currentLanguage = settingsFragment.requireContext().getSharedPreferences("dratelin_locale", 0).getString("app_language", "en");
                for (int index = 0; index < 13; index++) {
                    if (languages[index][0].equals(currentLanguage)) {
                        selected = index;
                        break;
                    }
                }
                // A choice goes to DialogActionListener along with the whole table. The cancel
                // button has no listener and only dismisses the dialog.
                new AlertDialog.Builder(settingsFragment.requireContext()).setTitle(settingsFragment.getString(R.string.language)).setSingleChoiceItems(names, selected, new DialogActionListener(3, settingsFragment, languages)).setNegativeButton(android.R.string.cancel, null).show();
                break;
            }
            case 2: {
                settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/15555550100")));
                break;
            }
            // Reached for action 3 and for any other value not matched above.
            default: {
                settingsFragment.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:support@store.example")));
                break;
            }
        }
    }
}
