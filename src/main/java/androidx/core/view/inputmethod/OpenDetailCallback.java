/*
 * A GameCallback that, when a game is chosen, starts GameDetailActivity and passes the game
 * serialized to a JSON string under the extra "game_json".
 */
package androidx.core.view.inputmethod;

import android.content.Intent;

import app.games.GameCallback;
import app.store.FavoritesFragment;

import org.dratelin.vrapp.GameDetailActivity;
import org.dratelin.vrapp.models.Game;

// The favourites' install button opens the game's detail screen.
public final class OpenDetailCallback implements GameCallback {
    public final FavoritesFragment fragment;

    public OpenDetailCallback(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGameChosen(Game game) {
        // requireContext throws IllegalStateException when the fragment is not attached, so this
        // must run while the fragment is shown.
        Intent intent = new Intent(fragment.requireContext(), GameDetailActivity.class);
        intent.putExtra("game_json", game.toJson().toString());
        fragment.startActivity(intent);
    }
}
