/*
 * Launches the app from its launcher splash via Host.launchApp and checks that it lands in
 * MainActivity, showing the first page of the store's games.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.dratelin.vrapp.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's splash opens MainActivity, which lists the store's games. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainWithTheStoresGames() throws Exception {
        Activity main = Host.launchApp();
        assertTrue(main instanceof MainActivity);
        RecyclerView rows = main.findViewById(R.id.recyclerGames);
        // 20 rows with "1 / 2" in the pager means a full first page of a two-page list.
        assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() == 20));
        assertEquals("1 / 2", ((android.widget.TextView) main.findViewById(R.id.tvPagination)).getText().toString());
    }
}
