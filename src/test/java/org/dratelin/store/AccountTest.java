/*
 * Robolectric tests of how the account shows in the sidebar and in Settings, its refresh from the
 * server, and logout. Each test logs in through LoginTest or writes the session directly, then
 * starts the app through Host against the local store server. It then compares on-screen texts
 * with the AccountSession state. freshSession clears the session singleton before and after every
 * test, so no login carries over.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.a_2;
import androidx.fragment.app.FragmentActivity;
import app.store.SettingsFragment;
import app.store.VipInfoUpdater;
import app.ui.BackgroundTask;

import downloader.AccountSession;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account in the sidebar and in Settings, its refresh from `me`, and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before @After
    public void freshSession() throws Exception {
        AccountSession.instance = null; // the app's singleton outlives each test's Application
        // Also starts the store server if this JVM has none yet, so every test finds store.api
        // set.
        Host.storeApi();
    }

    static String text(Activity a, int id) {
        // Fails with an exception if the id is missing or is not a TextView on the current screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Activity openSettings(Activity main) throws Exception {
        main.findViewById(R.id.navSettings).performClick();
        // Waiting until the Settings username view exists lets callers read Settings texts
        // immediately after this returns.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.tvSettingsUsername) != null));
        return main;
    }

    @Test
    public void sidebarAndSettingsShowTheAccountAndLogoutClearsIt() throws Exception {
        LoginTest.logIn("vipuser", "vip12345");
        Activity main = Host.launchApp();
        assertEquals("vipuser", text(main, R.id.tvSidebarUsername));
        assertEquals("⭐ Gold VIP", text(main, R.id.tvSidebarVip));
        openSettings(main);
        assertEquals("vipuser", text(main, R.id.tvSettingsUsername));
        assertEquals("⭐ Gold VIP", text(main, R.id.tvSettingsVip));
        assertEquals("Valid until: 2099-12-31", text(main, R.id.tvSettingsVipExpiry));
        main.findViewById(R.id.btnLoginLogout).performClick();
        // With an always-true condition, waitFor idles the main looper once, so the work posted by
        // logout runs.
        Host.waitFor(() -> true);
        assertFalse(AccountSession.getInstance(main).isLoggedIn());
        assertEquals("", AccountSession.getInstance(main).getVipStatus());
        assertTrue(main.isDestroyed()); // recreated
    }

    @Test
    public void sidebarOnResumeAndSettingsRefreshFromMe() throws Exception {
        LoginTest.logIn("vipuser", "vip12345");
        AccountSession session = AccountSession.getInstance(RuntimeEnvironment.getApplication());
        // Overwrites the logged-in profile with stale values; the assertions below show that they
        // read as 5 points and no VIP.
        session.updateProfile(5f, "", "", "", false, "Stale", "");
        Activity main = Host.launchApp();
        // The sidebar replaces the stale label with the server's Gold VIP without any click, by
        // refreshing when the activity resumes.
        assertTrue(Host.waitFor(() -> text(main, R.id.tvSidebarVip).equals("⭐ Gold VIP")));
        session.updateProfile(5f, "", "", "", false, "Stale", "");
        openSettings(main);
        // Settings first shows the stored session as it is; only the refresh button below fetches
        // the server's profile.
        assertEquals("Free Member", text(main, R.id.tvSettingsVip));
        assertEquals("5", text(main, R.id.tvSettingsPoints));
        main.findViewById(R.id.btnRefreshData).performClick();
        assertTrue(Host.waitFor(() -> text(main, R.id.tvSettingsVip).equals("⭐ Gold VIP")));
        assertEquals("0", text(main, R.id.tvSettingsPoints));
        assertEquals("Valid until: 2099-12-31", text(main, R.id.tvSettingsVipExpiry));
        assertEquals("✓ Data refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals("gold", session.getVipStatus());
    }

    @Test
    public void refusedTokenKeepsTheSessionAndVipLabelRules() throws Exception {
        AccountSession session = AccountSession.getInstance(RuntimeEnvironment.getApplication());
        // org.json accepts the unquoted keys and the single-quoted empty string. The token
        // "refused" is the one the server turns down, so the session stays as saved here.
        session.saveSession(new JSONObject("{username:ghost,vip:gold,vip_name:'',credit:7.8}"), "refused");
        assertTrue(session.isLoggedIn());
        assertEquals(7.8f, session.getPoints(), 0f);
        assertFalse(a_2.refreshProfile(session));
        Activity main = Host.launchApp();
        assertEquals("ghost", text(main, R.id.tvSidebarUsername));
        // With an empty vip_name, the label falls back to the status in capitals: gold shows as
        // GOLD.
        assertEquals("⭐ GOLD", text(main, R.id.tvSidebarVip));
        openSettings(main);
        assertEquals("⭐ GOLD", text(main, R.id.tvSettingsVip));
        // Points are truncated rather than rounded, so 7.8 shows as 7, and 12.9 below shows as 12.
        assertEquals("7", text(main, R.id.tvSettingsPoints));
        assertEquals(View.GONE, main.findViewById(R.id.tvSettingsVipExpiry).getVisibility());
        SettingsFragment settings = (SettingsFragment)
                ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Runs the task directly on the test thread with the refused token. The checks after it
        // show that neither the VIP status nor the stored username was cleared.
        new BackgroundTask(settings, session, settings.getView(), 2).run(); // refused: nothing changes
        assertEquals("gold", session.getVipStatus());
        assertEquals("ghost", ((android.content.SharedPreferences) session.prefs).getString("username", ""));
        new VipInfoUpdater(settings, settings.getView(), 12.9f, "gold", "", true, "").run();
        assertEquals("⭐ GOLD", text(main, R.id.tvSettingsVip));
        assertEquals("Permanent VIP", text(main, R.id.tvSettingsVipExpiry));
        assertEquals("12", text(main, R.id.tvSettingsPoints));
        String api = System.getProperty("store.api");
        // Nothing listens on port 1 of loopback, so the refresh's connection fails. The finally
        // block restores the real URL, because otherwise storeApi would keep returning this one to
        // later tests.
        System.setProperty("store.api", "http://127.0.0.1:1/");
        try {
            main.findViewById(R.id.btnRefreshData).performClick();
            assertTrue(Host.waitFor(() -> "Failed to refresh data".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.setProperty("store.api", api);
        }
    }

    @Test
    public void loggedOutShowsGuestAndSettingsLoginLeadsToAFreeMembersAccount() throws Exception {
        Activity main = Host.launchApp();
        assertEquals("Guest", text(main, R.id.tvSidebarUsername));
        assertEquals("Tap to log in", text(main, R.id.tvSidebarVip));
        openSettings(main);
        assertEquals("Not logged in", text(main, R.id.tvSettingsUsername));
        assertEquals(View.GONE, main.findViewById(R.id.accountDetails).getVisibility());
        // Drains the earlier start requests, so the next one read is the login screen that the
        // click starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.btnLoginLogout).performClick();
        // Robolectric only records an activity start, so the login activity is launched here from
        // the recorded intent.
        Activity login = Host.launch(shadowOf(main).getNextStartedActivity());
        LoginTest.type(login, R.id.etUsername, "pointsuser");
        LoginTest.type(login, R.id.etPassword, "points123");
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Host.waitFor(login::isFinishing));
        // The second launch reads the new login from the stored session: a free member with 150
        // points.
        Activity again = Host.launchApp();
        assertEquals("Free Member | 💎 150", text(again, R.id.tvSidebarVip));
        openSettings(again);
        assertEquals("Free Member", text(again, R.id.tvSettingsVip));
        assertEquals("150", text(again, R.id.tvSettingsPoints));
    }
}
