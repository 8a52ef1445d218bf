/*
 * Scans the owner fragment's games list and asks its adapter to rebind each position whose id
 * equals gameId; before the adapter exists it does nothing.
 */
package androidx.core.content.res;

import app.store.GamesFragment;

// Kind 2: on the UI thread, redraws the GamesFragment rows that show one game id.
public final class GameRowRefresh implements Runnable {
    public final int kind;
    public final Object owner;
    public final int gameId;

    public GameRowRefresh(Object owner, int gameId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.gameId = gameId;
    }

    @Override
    public final void run() {
        // owner must be a GamesFragment, or this cast throws ClassCastException.
        GamesFragment fragment = (GamesFragment) owner;
        if (fragment.gameAdapter == null) return;
        for (int i = 0; i < fragment.games.size(); i++) {
            // The loop does not stop at the first match, so every duplicate row is refreshed.
            if (fragment.games.get(i).id == gameId) {
                fragment.gameAdapter.notifyItemChanged(i);
            }
        }
    }
}
