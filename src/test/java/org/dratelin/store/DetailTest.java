/*
 * Drives the app in Robolectric from the Favorites list to a game's detail screen and through its
 * install button. detail() turns a favourite row's button press into the next started activity,
 * which the test launches itself because Robolectric records started intents without running them.
 * Helpers in HistoryTest, InstallTest, FavoritesTest and Host supply the process reset, row lookup
 * and download checks. Games must be starred on the Games list before the Favorites screen is
 * opened, since detail() reads rows from that screen.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.games.GameViewHolder;
import app.install.HistoryStore;
import app.store.FavoritesFragment;
import app.store.GamesFragment;
import downloader.AccountSession;

import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A favourite's button opens the game's detail, whose install button checks access and downloads. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void fresh() throws Exception {
        // Runs before each test, so every test starts from what freshProcess sets up rather than
        // from the previous test's state.
        HistoryTest.freshProcess();
    }

    static Activity detail(Activity main, FavoritesFragment favorites, int id) throws Exception {
        GameViewHolder row = InstallTest.row(favorites.recyclerView, favorites.favorites, id);
        row.installButton.performClick();
        // Idling the main looper lets the click's posted work run, so the detail intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Host.launch(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theDetailShowsTheGameAndInstallsIt() throws Exception {
        Activity main = Host.launchApp();
        GamesFragment list = InstallTest.games(main);
        InstallTest.row(list, 102).favoriteButton.performClick();
        InstallTest.row(list, 103).favoriteButton.performClick();
        FavoritesFragment favorites = FavoritesTest.favorites(main);

        // Game 103 needs VIP access: with no session the button only toasts, and after a free
        // account logs in it opens the upgrade dialog instead.
        Activity vip = detail(main, favorites, 103);
        assertEquals("Tide Keeper", ((TextView) vip.findViewById(R.id.tvDetailTitle)).getText().toString());
        assertTrue(((TextView) vip.findViewById(R.id.tvGameMeta)).getText().toString().startsWith("⭐ 4.7 (341 ratings)  •  Version: 1.0.0"));
        Button install = vip.findViewById(R.id.btnInstall);
        assertEquals("⭐ VIP REQUIRED", install.getText().toString());
        install.performClick();
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast());
        AccountSession session = AccountSession.getInstance(main);
        // Logs in through the session's own post call, then saves the returned user and token so
        // the next click sees a session.
        JSONObject answer = session.post("login", "username=freeuser&password=free1234");
        session.saveSession(answer.getJSONObject("user"), answer.getString("token"));
        install.performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnUpgradeVip).isShown());

        // Game 102 is free, so its button starts a download; once history records it, a freshly
        // opened detail shows it as installed.
        Activity free = detail(main, favorites, 102);
        Button install2 = free.findViewById(R.id.btnInstall);
        assertEquals("⬇ INSTALL", install2.getText().toString());
        install2.performClick();
        assertEquals("Download started: Lantern Woods", ShadowToast.getTextOfLatestToast());
        InstallTest.committed(free, new HashSet<>());
        InstallTest.appears(free, "test.stub.lanternwoods");
        // The history entry is polled for with Host.waitFor before the detail is reopened.
        assertTrue(Host.waitFor(() -> !HistoryStore.getInstance(main).getAll().isEmpty()));
        assertEquals("✓ Installed", ((Button) detail(main, favorites, 102).findViewById(R.id.btnInstall)).getText().toString());
    }
}
