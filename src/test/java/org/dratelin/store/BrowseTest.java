/*
 * Robolectric tests of the game list against the local store server. start gives each test a fresh
 * app and its first page of 20 rows. The helpers then drive the screen as a user would: clicks,
 * keyboard actions, spinner choices, and a drawn pull gesture. Each action is followed by loaded,
 * which waits until the refresh indicator is off and the fragment's games list meets a condition.
 * With 20 games per page and 24 in all, there are two pages.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import app.store.GamesFragment;
import org.dratelin.vrapp.MainActivity;
import org.dratelin.vrapp.models.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Browse games: pages, page box, search, tabs, sort, grid/list, pull to refresh, failure. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** A fresh app process (the app's singletons outlive each test's Application), then the launcher. */
    static MainActivity start() throws Exception {
        // freshProcess resets the app's singletons, so state left by earlier tests cannot change
        // what the first page shows.
        HistoryTest.freshProcess();
        MainActivity main = (MainActivity) Host.launchApp();
        assertTrue(Host.waitFor(() -> rows(main).size() == 20));
        return main;
    }

    static GamesFragment fragment(Activity main) {
        // The cast fails if another fragment, such as Settings, occupies the content frame.
        return (GamesFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    static List<Game> rows(Activity main) {
        // Reads the fragment's games field, the loaded data itself, rather than asking the
        // adapter.
        return fragment(main).games;
    }

    /** The row at pos, with every row laid out. */
    static View row(Activity main, int pos) {
        RecyclerView list = main.findViewById(R.id.recyclerGames);
        // The exact 6000-pixel height lets the list lay out many rows at once, so the requested
        // position has a view holder. Without one, this throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the whole window, so views outside the fragment's rows, such as the page label,
        // are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Waits for a finished load whose rows satisfy the condition. */
    static void loaded(Activity main, Predicate<List<Game>> condition) throws Exception {
        // Requiring the refresh indicator to be off keeps the rows of an earlier load from
        // satisfying the condition while a new load runs.
        assertTrue(Host.waitFor(() -> !fragment(main).swipeRefresh.isRefreshing() && condition.test(rows(main))));
    }

    static void edit(Activity main, int id, String text, int action) {
        TextView box = main.findViewById(id);
        box.setText(text);
        // onEditorAction delivers the key, such as Go or Search, the way the soft keyboard's
        // action button would.
        box.onEditorAction(action);
    }

    /**
     * A drag down over the list. Robolectric runs view animations without drawing, which never
     * tells the view its animation ended, so the frames are drawn here as the screen would.
     */
    static void pull(ViewGroup swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Every event uses t as both down time and event time. Only y changes: from 10, then in
        // 20-pixel moves down to 1000.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 10, 0));
        for (int y = 20; y <= 1000; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 1000, 0));
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        // drawChild is protected in ViewGroup, hence the reflection.
        drawChild.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            // Five frames, each followed by 100 ms of main-looper time, let the refresh animation
            // run to its end.
            for (int k = 0; k < swipe.getChildCount(); k++) drawChild.invoke(swipe, canvas, swipe.getChildAt(k), SystemClock.uptimeMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void browseGames() throws Exception {
        MainActivity main = start();
        assertEquals("1 / 2", text(main, R.id.tvPagination));
        assertEquals("Orbit Drift", text(row(main, 0), R.id.tvTitle));
        main.findViewById(R.id.btnNextPage).performClick();
        loaded(main, r -> r.size() == 4);
        assertEquals("2 / 2", text(main, R.id.tvPagination));
        // On the last page Next is disabled, as Previous is on the first page below.
        assertFalse(main.findViewById(R.id.btnNextPage).isEnabled());
        main.findViewById(R.id.btnPrevPage).performClick();
        loaded(main, r -> r.size() == 20);
        assertFalse(main.findViewById(R.id.btnPrevPage).isEnabled());
        // Typing a page number and pressing Go jumps straight to that page.
        edit(main, R.id.etPageNumber, "2", EditorInfo.IME_ACTION_GO);
        loaded(main, r -> r.size() == 4);

        // Surrounding spaces and lower case still find Lantern Woods.
        edit(main, R.id.etSearch, "  lantern ", EditorInfo.IME_ACTION_SEARCH);
        loaded(main, r -> r.size() == 1 && r.get(0).title.equals("Lantern Woods"));
        assertEquals("1 / 1", text(main, R.id.tvPagination));
        // The ampersand has to reach the server as part of the search text, not as a query
        // separator, for Pins & Lanes to be found.
        edit(main, R.id.etSearch, "& lanes", EditorInfo.IME_ACTION_SEARCH);
        loaded(main, r -> r.size() == 1 && r.get(0).title.equals("Pins & Lanes"));
        ((TextView) main.findViewById(R.id.etSearch)).setText("");
        // Clearing the text, with no Search key pressed, brings back the unfiltered first page.
        loaded(main, r -> r.size() == 20);

        main.findViewById(R.id.tabVip).performClick();
        loaded(main, r -> r.size() == 7);
        assertEquals("VIP", text(row(main, 0), R.id.tvAccessBadge));
        ((Spinner) main.findViewById(R.id.spinnerSort)).setSelection(1);
        // Within the VIP tab, sort position 1 puts Rune Circle first.
        loaded(main, r -> r.get(0).title.equals("Rune Circle"));

        RecyclerView list = main.findViewById(R.id.recyclerGames);
        main.findViewById(R.id.btnViewToggle).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // Switching the layout keeps the loaded rows in the same order.
        assertEquals("Rune Circle", text(row(main, 0), R.id.tvTitle));
        main.findViewById(R.id.btnViewToggle).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        Game before = rows(main).get(0);
        pull(main.findViewById(R.id.swipeRefresh));
        // Reference inequality proves the pull replaced the row objects, and the count of 7 shows
        // that the VIP tab stayed selected.
        loaded(main, r -> r.size() == 7 && r.get(0) != before);
    }

    @Test
    public void failedLoadSaysSo() throws Exception {
        // Called first so that the real server runs and its URL can be restored afterwards.
        String api = Host.storeApi();
        int port;
        // A port freed right after binding has no listener, so every request to it fails.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) { port = s.getLocalPort(); }
        System.setProperty("store.api", "http://127.0.0.1:" + port + "/wp-json/b2vr/v1/");
        try {
            Activity main = Host.launchApp();
            assertTrue(Host.waitFor(() -> "Failed to load games".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(fragment(main).swipeRefresh.isRefreshing());
            assertTrue(rows(main).isEmpty());
        } finally {
            System.setProperty("store.api", api);
        }
    }

    /** The page box's bounds, search reset, the tab to category mapping and the sort keys. */
    @Test
    public void pageBoxSearchTabsAndSortRules() throws Exception {
        MainActivity main = start();
        GamesFragment f = fragment(main);
        // Page 0, page 3 past the last of two, an empty box, and a number beyond int range must
        // each be ignored without starting a load.
        for (String page : new String[] {"0", "3", "", "99999999999"}) {
            edit(main, R.id.etPageNumber, page, EditorInfo.IME_ACTION_GO);
            assertFalse(page, f.swipeRefresh.isRefreshing());
        }
        ((TextView) main.findViewById(R.id.etSearch)).setText("orbit");
        ((TextView) main.findViewById(R.id.etSearch)).setText("  ");
        assertFalse(f.swipeRefresh.isRefreshing()); // nothing searched yet, nothing to reset

        edit(main, R.id.etPageNumber, "2", EditorInfo.IME_ACTION_GO);
        loaded(main, r -> r.size() == 4);
        main.findViewById(R.id.tabPoints).performClick();
        // Changing the tab reloads from the first page, even after page 2 was showing.
        loaded(main, r -> r.size() == 5);
        assertEquals(1, f.currentPage);
        assertEquals("50 PTS", text(row(main, 0), R.id.tvAccessBadge));
        // The selected tab's text is opaque white and the other tabs are dark grey.
        assertEquals(0xFFFFFFFF, ((TextView) main.findViewById(R.id.tabPoints)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) main.findViewById(R.id.tabAll)).getCurrentTextColor());
        main.findViewById(R.id.tabFree).performClick();
        loaded(main, r -> r.size() == 12 && r.stream().allMatch(g -> g.accessType.equals("free")));
        main.findViewById(R.id.tabAll).performClick();
        loaded(main, r -> r.size() == 20);

        Spinner sort = main.findViewById(R.id.spinnerSort);
        sort.setSelection(1);
        // With the All tab, sort position 1 puts Echo Caves first.
        loaded(main, r -> r.get(0).title.equals("Echo Caves"));
        sort.setSelection(2); // A-Z has no key of its own: the server's default order
        loaded(main, r -> r.get(0).title.equals("Orbit Drift"));
        sort.setSelection(3);
        // Position 3 is expected to start no load, so a single idle is enough before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(f.swipeRefresh.isRefreshing());
    }
}
