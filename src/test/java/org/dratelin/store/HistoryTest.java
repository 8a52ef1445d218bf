/*
 * Drives the History screen through the launched app under Robolectric. It opens History from the
 * bottom navigation and checks the empty state. It then records two installs straight into
 * HistoryStore, reopens the screen, and checks order, date format and how a recycled row handles
 * its picture, before Clear empties everything. freshProcess is shared with the other test classes
 * and must run before each launch, so the static singletons and AppCompat's delegate list start
 * empty.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.install.HistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History lists installs newest first, shows the empty text, and Clear empties it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * A fresh app process: neither the app's singletons nor AppCompat's night mode and its list of
     * live activities (earlier tests' activities stay undestroyed) outlive a test's application.
     */
    static void freshProcess() throws Exception {
        // Each singleton is cleared so that no object tied to an earlier test's Application is
        // reused here.
        HistoryStore.instance = null;
        downloader.AccountSession.instance = null;
        downloader.DownloadManager.instance = null;
        app.install.FavoriteStore.instance = null;
        app.install.InstallTracker.instance = null;
        // sActivityDelegates is private and static in AppCompatDelegate, so only reflection
        // reaches it; clearing it drops the delegates of activities that earlier tests left
        // undestroyed.
        java.lang.reflect.Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        live.setAccessible(true);
        ((java.util.Collection<?>) live.get(null)).clear();
        // The night mode is reset after the list is emptied, so the change reaches no leftover
        // activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Before
    public void setUp() throws Exception { freshProcess(); }

    @Test
    public void historyListsInstallsNewestFirstAndClearEmptiesIt() throws Exception {
        Activity main = Host.launchApp();
        main.findViewById(R.id.navHistory).performClick();
        // The click only posts the fragment change; idling the main looper runs it, so the History
        // views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View empty = main.findViewById(R.id.tvEmptyHistory);
        RecyclerView rows = main.findViewById(R.id.recyclerHistory);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, rows.getVisibility());

        // What an install records (BackgroundTask after the installer's success), then back to History.
        HistoryStore.getInstance(main).record("Alpha", "", "com.a", 101);
        // Beta is recorded after Alpha, so newest first puts it at position 0. Its picture address
        // is the store address from Host with the API path swapped for an image path, while
        // Alpha's empty string gives it no picture.
        HistoryStore.getInstance(main).record("Beta", Host.storeApi().replace("wp-json/b2vr/v1/", "img/thumb/102.png"), "com.b", 102);
        // Going to Games and back makes History show again, now with the records added while it
        // was on screen.
        main.findViewById(R.id.navGames).performClick();
        main.findViewById(R.id.navHistory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerHistory);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvEmptyHistory).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Beta", rowText(list, 0, R.id.tvHistoryTitle));
        assertEquals("Alpha", rowText(list, 1, R.id.tvHistoryTitle));
        // The date column must read as a four-digit year, month and day, then hours and minutes,
        // each part zero-padded to two digits.
        assertTrue(rowText(list, 0, R.id.tvHistoryDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Beta's row, reused for Alpha, which has no picture: Beta's picture goes.
        app.store.HistoryViewHolder beta = (app.store.HistoryViewHolder) list.findViewHolderForAdapterPosition(0);
        // The picture arrives asynchronously, so Host.waitFor polls until the holder's image view
        // has a drawable before it is rebound.
        assertTrue(Host.waitFor(() -> beta.thumbnail.getDrawable() != null));
        ((app.store.HistoryAdapter) list.getAdapter()).onBindViewHolder(beta, 1);
        // Binding Alpha (position 1, empty picture address) into Beta's holder must clear the old
        // drawable; otherwise a recycled row would keep showing another game's picture.
        assertNull(beta.thumbnail.getDrawable());

        // Clear takes effect on the next looper pass, after which the empty text, the hidden list,
        // the adapter count and the stored records must all agree.
        main.findViewById(R.id.btnClearHistory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmptyHistory).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(HistoryStore.getInstance(main).getAll().isEmpty());
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out, so this works for
     * positions currently on screen.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
