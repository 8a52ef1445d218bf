/*
 * Checks favourites end to end: the star button on Games rows toggles a game in and out, the
 * Favorites screen shows the chosen games or an empty view, and FavoriteStore reads its saved ids
 * and games back from shared preferences. favorites() is also used by DetailTest to reach the same
 * screen.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.install.FavoriteStore;
import app.store.FavoritesFragment;
import app.store.GamesFragment;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.dratelin.vrapp.models.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The star in a row adds or removes a favourite; the Favorites screen lists them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void fresh() throws Exception {
        HistoryTest.freshProcess();
    }

    /**
     * Opens the Favorites tab, idles the main looper so the fragment change completes, and returns
     * the fragment now in the content frame.
     */
    static FavoritesFragment favorites(Activity main) {
        main.findViewById(R.id.navFavorites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (FavoritesFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    static List<String> titles(List<Game> games) {
        return games.stream().map(g -> g.title).collect(Collectors.toList());
    }

    @Test
    public void theStarAddsAndRemovesAndTheScreenListsThem() throws Exception {
        Activity main = Host.launchApp();
        FavoritesFragment none = favorites(main);
        // Nothing is starred yet, so the empty view shows.
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());

        main.findViewById(R.id.navGames).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GamesFragment list = InstallTest.games(main);
        InstallTest.row(list, 101).favoriteButton.performClick();
        InstallTest.row(list, 103).favoriteButton.performClick();
        // 101 is starred and then unstarred, leaving only 103, which the icons and the list then
        // confirm.
        InstallTest.row(list, 101).favoriteButton.performClick();
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(InstallTest.row(list, 101).favoriteButton.getDrawable()).getCreatedFromResId());
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(InstallTest.row(list, 103).favoriteButton.getDrawable()).getCreatedFromResId());

        FavoritesFragment some = favorites(main);
        assertEquals(List.of("Tide Keeper"), titles(some.favorites));
        assertEquals(View.GONE, some.emptyView.getVisibility());
        assertEquals(View.VISIBLE, some.recyclerView.getVisibility());
    }

    @Test
    public void savedIdsAreReadBackSkippingWhatIsNotANumber() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Mode 0 is a private file; commit writes synchronously, so the store created next reads
        // these values.
        app.getSharedPreferences("dratelin_favorites", 0).edit()
                .putString("favorite_ids", "3,x, 17,")
                .putString("favorite_games", "[{\"id\":3,\"title\":\"A\"},{\"id\":5,\"title\":\"B\"},{\"id\":17,\"title\":\"C\"}]")
                .commit();
        FavoriteStore store = new FavoriteStore(app);
        // The id list "3,x, 17," gives 3 and 17: the entry x is skipped, the space before 17 still
        // parses, and the trailing empty entry adds nothing.
        assertEquals(Set.of(3, 17), store.store);
        // Saved games are filtered by the ids, so game 5 is left out.
        assertEquals(List.of("A", "C"), titles(store.loadFavoriteGames()));
        ((Set<?>) store.store).remove(3);
        store.saveFavoriteIds();
        // After saving, a new store reads back only 17.
        assertEquals(Set.of(17), new FavoriteStore(app).store);
    }
}
