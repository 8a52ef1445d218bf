/*
 * Drives MainActivity's sidebar under Robolectric. Each test starts the activity through
 * BrowseTest.start and clicks sidebar views by id. After each click it idles the main looper so
 * fragment changes and dialogs settle before any assertion. The tests then check which fragment
 * fills R.id.contentFrame and which item has white text. They also cover the age dialog and its
 * age_verified flag in dratelin_prefs, the profile's LoginActivity intent, and that Exit reaches
 * System.exit(0). VideoTest reuses find to dig widgets out of dialog views.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.store.DeviceInfoFragment;
import app.store.FavoritesFragment;
import app.store.GamesFragment;
import app.store.HistoryFragment;
import app.store.SettingsFragment;
import downloader.AccountSession;
import org.dratelin.vrapp.LoginActivity;
import org.dratelin.vrapp.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sidebar: each item opens its screen and is marked; VR 18+'s age check; profile; Exit. */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    /**
     * Every sidebar item that marked checks; an item missing from this array is never checked for
     * its colour.
     */
    static final int[] NAV = {R.id.navGames, R.id.navVR18, R.id.navVRTools, R.id.navFavorites,
            R.id.navHistory, R.id.navDeviceInfo, R.id.navSettings};

    /**
     * Clicks the view, then idles the main looper so work posted by the click, such as a fragment
     * commit, has run before current reads the frame.
     */
    static Fragment click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return current(main);
    }

    /**
     * The fragment now placed in R.id.contentFrame, or null if the frame holds none.
     */
    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** The one marked item: white text on the active background, the others not. */
    static void marked(MainActivity main, int active) {
        for (int id : NAV) {
            // Compares with opaque white 0xFFFFFFFF exactly: with active = navGames, navGames must
            // be white and each of the six others must not be.
            assertEquals(id == active, ((TextView) main.findViewById(id)).getCurrentTextColor() == 0xFFFFFFFF);
        }
    }

    /**
     * Depth-first, pre-order search: v itself is tested before its children, and children in index
     * order, so the first match in layout order wins. isInstance lets a subclass match too, and
     * null comes back when no view of the type exists.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the age check dialog. */
    static void ageCheck(MainActivity main, boolean remember, int button) {
        // Takes the latest dialog Robolectric recorded, so it must be called right after the click
        // that opened the age check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The first CheckBox in the dialog's view tree is the remember option; if the dialog had
        // none, find would return null and this line would throw.
        find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(remember);
        dialog.getButton(button).performClick();
        // Idles so the button's handler, which may swap the fragment, has finished before the
        // caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String section(Fragment f) {
        // Casts to GamesFragment, so calling it while another screen is shown throws
        // ClassCastException; sectionCategory tells which section the shared games screen lists.
        return ((GamesFragment) f).sectionCategory;
    }

    @Test
    public void sidebarOpensEachScreen() throws Exception {
        MainActivity main = BrowseTest.start();
        // Right after start the games screen is the marked one.
        marked(main, R.id.navGames);
        assertEquals("vr-tools", section(click(main, R.id.navVRTools)));
        marked(main, R.id.navVRTools);
        // The result of waitFor is asserted, so the test fails if the VR tools list never reaches
        // 5 rows.
        assertTrue(Host.waitFor(() -> BrowseTest.rows(main).size() == 5));
        assertTrue(click(main, R.id.navFavorites) instanceof FavoritesFragment);
        marked(main, R.id.navFavorites);
        assertTrue(click(main, R.id.navHistory) instanceof HistoryFragment);
        marked(main, R.id.navHistory);
        // Registers StatFs numbers for external storage (1000 blocks, 400 free, 400 available)
        // before the click, so they are in place when the device info screen opens.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 400, 400);
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo(); // the device's storage and memory
        // 8L << 30 is 8 × 1073741824 bytes, 8 GiB total; the next line gives 3 GiB available.
        memory.totalMem = 8L << 30;
        memory.availMem = 3L << 30;
        shadowOf(main.getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
        assertTrue(click(main, R.id.navDeviceInfo) instanceof DeviceInfoFragment);
        marked(main, R.id.navDeviceInfo);
        assertTrue(click(main, R.id.navSettings) instanceof SettingsFragment);
        marked(main, R.id.navSettings);
        assertEquals("quest-all-in-one-games", section(click(main, R.id.navGames)));
        marked(main, R.id.navGames);

        // VR 18+ does not switch at once but opens the age dialog, answered here with remember
        // checked and Yes.
        click(main, R.id.navVR18);
        ageCheck(main, true, AlertDialog.BUTTON_POSITIVE);
        assertEquals("vr-adult", section(current(main)));
        marked(main, R.id.navVR18);
        assertTrue(Host.waitFor(() -> BrowseTest.rows(main).size() == 5));

        // No session exists yet, so the profile click starts LoginActivity.
        click(main, R.id.sidebarProfile);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        System.setSecurityManager(new SecurityManager() { // the host keeps its JVM when the app exits
            @Override public void checkPermission(java.security.Permission p) {}
            // checkPermission allows everything, so installing and removing this manager is not
            // refused; only checkExit throws, turning System.exit(status) into an exception that
            // carries the status.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        // exit stays null if the click never reaches System.exit, so the assertion below fails
        // instead of passing by default.
        String exit = null;
        try {
            click(main, R.id.btnExitApp);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Removed in finally so later tests run without the manager, even when the click
            // throws something other than SecurityException.
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
        // Besides calling exit, the activity was asked to finish.
        assertTrue(main.isFinishing());
    }

    /** VR 18+: "No" keeps the screen; Yes without "remember" asks again; with it, never again. */
    @Test
    public void ageCheckAndRemember() throws Exception {
        MainActivity main = BrowseTest.start();
        // The click returns the games fragment still in place, because the dialog is shown before
        // any switch.
        Fragment games = click(main, R.id.navVR18);
        ageCheck(main, true, AlertDialog.BUTTON_NEGATIVE);
        assertSame(games, current(main));
        marked(main, R.id.navGames);

        click(main, R.id.navVR18);
        ageCheck(main, false, AlertDialog.BUTTON_POSITIVE);
        assertEquals("vr-adult", section(current(main)));
        // Yes without remember shows the section but leaves age_verified at its default, false.
        assertFalse(main.getSharedPreferences("dratelin_prefs", Context.MODE_PRIVATE).getBoolean("age_verified", false));
        // Kept so the next VR 18+ click can be shown to build a new dialog, not reuse this one.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(main, R.id.navGames);
        click(main, R.id.navVR18);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
        ageCheck(main, true, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.getSharedPreferences("dratelin_prefs", Context.MODE_PRIVATE).getBoolean("age_verified", false));

        click(main, R.id.navGames);
        // Clears Robolectric's dialog record so the assertNull below proves that this click showed
        // no dialog.
        ShadowAlertDialog.reset();
        assertEquals("vr-adult", section(click(main, R.id.navVR18)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        marked(main, R.id.navVR18);
    }

    /** The profile opens login only while logged out. */
    @Test
    public void profileWhenLoggedInOpensNothing() throws Exception {
        MainActivity main = BrowseTest.start();
        AccountSession session = AccountSession.getInstance(main);
        // Logs in as freeuser through AccountSession and stores the returned user and token.
        // updateSidebar then redraws the name shown.
        JSONObject answer = session.post("login", "username=freeuser&password=free1234");
        session.saveSession(answer.getJSONObject("user"), answer.getString("token"));
        main.updateSidebar();
        assertEquals("freeuser", ((TextView) main.findViewById(R.id.tvSidebarUsername)).getText().toString());
        click(main, R.id.sidebarProfile);
        // No activity is started: while a session exists the profile click does nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
