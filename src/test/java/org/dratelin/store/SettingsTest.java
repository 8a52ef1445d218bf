package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.ThemePrefs;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings' dark mode switch and the sidebar theme toggle, language picker, contact rows, copyright. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Locale locale = Locale.getDefault();
    private Activity current;
    private Bundle saved;

    @Before
    public void setUp() throws Exception {
        HistoryTest.freshProcess();
        // Follows our MainActivity through recreate(): the new instance gets the old one's saved state.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Remembers the exact bundle the tracked activity saves; the next activity created
            // from that same bundle is its replacement.
            public void onActivitySaveInstanceState(Activity a, Bundle b) { if (a == current) saved = b; }
            // Identity comparison makes sure only the replacement is adopted, never an activity
            // created from some other state.
            public void onActivityCreated(Activity a, Bundle b) { if (b != null && b == saved) current = a; }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    @After
    public void tearDown() { Locale.setDefault(locale); }

    private Activity openSettings() throws Exception {
        current = Host.launchApp();
        current.findViewById(R.id.navSettings).performClick();
        // Idling lets the settings screen finish drawing before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    private Activity recreated(Activity old) throws Exception {
        // current changes only in onActivityCreated, so waiting on it detects the recreate; the
        // idle that follows lets the new instance finish setting up.
        assertTrue(Host.waitFor(() -> current != old));
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowsTheScreenAndTheDarkSwitchRecreatesDark() throws Exception {
        Activity main = openSettings();
        assertEquals("English", text(main, R.id.tvLanguageValue));
        // The year is read from the calendar at run time, so the expected line is built the same
        // way rather than fixed.
        assertEquals("\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " Acme Store. All rights reserved.",
                text(main, R.id.tvCopyright));
        Switch dark = main.findViewById(R.id.switchDarkMode);
        assertFalse(dark.isChecked());

        dark.performClick();
        // The switch saves dark mode and recreates; the new instance must show the switch on and
        // the dark label on the sidebar toggle.
        Activity again = recreated(main);
        assertTrue(ThemePrefs.isDarkMode(again));
        // Default night mode is held process-wide by AppCompatDelegate, so the switch must also
        // have set it to MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(((Switch) again.findViewById(R.id.switchDarkMode)).isChecked());
        assertEquals("\uD83C\uDF19  Dark Mode", text(again, R.id.tvThemeToggle));
    }

    @Test
    public void sidebarThemeToggleFlipsTheSavedThemeOnEachRecreate() throws Exception {
        // Saving dark mode before launch shows that the screen reads the stored preference at
        // start.
        ThemePrefs.setDarkMode(RuntimeEnvironment.getApplication(), true); // chosen on an earlier run
        Activity main = openSettings();
        assertTrue(((Switch) main.findViewById(R.id.switchDarkMode)).isChecked());
        // Each toggle click flips the saved value and recreates, so two clicks return to dark.
        main.findViewById(R.id.tvThemeToggle).performClick();
        Activity light = recreated(main);
        assertFalse(ThemePrefs.isDarkMode(light));
        assertFalse(((Switch) light.findViewById(R.id.switchDarkMode)).isChecked());
        assertEquals("\u2600\uFE0F  Light Mode", text(light, R.id.tvThemeToggle));
        light.findViewById(R.id.tvThemeToggle).performClick();
        assertTrue(ThemePrefs.isDarkMode(recreated(light)));
    }

    @Test
    public void languagePickerSavesTheChoiceAndRecreateAppliesIt() throws Exception {
        Activity main = openSettings();
        main.findViewById(R.id.languageRow).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(13, picker.getListView().getCount());
        // The picker offers 13 choices, with position 0, the current language, checked.
        assertEquals(0, picker.getListView().getCheckedItemPosition());
        // Picking item 5 dismisses the dialog, saves the choice and recreates the activity.
        shadowOf(picker).clickOnItem(5);
        Activity again = recreated(main);
        assertFalse(picker.isShowing());
        // The new instance's resource configuration carries the chosen locale, and the sidebar
        // labels are translated as well.
        assertEquals("ru", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("\u0420\u0443\u0441\u0441\u043a\u0438\u0439", text(again, R.id.tvLanguageValue));
        assertEquals("⚙️  Настройки", text(again, R.id.navSettings));
    }

    @Test
    public void contactRowsOpenWhatsappAndMail() throws Exception {
        Activity main = openSettings();
        main.findViewById(R.id.rowWhatsapp).performClick();
        // Each row starts an activity through an intent, which Robolectric records instead of
        // launching: VIEW for the chat row, SENDTO for mail.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://wa.me/15555550100", chat.getDataString());
        main.findViewById(R.id.rowEmail).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@store.example", mail.getDataString());
    }
}
