/*
 * Dispatches clicks by kind: 0 toggles a game's favorite state, 1 handles a game row's install
 * button, and any other value starts a background job for the settings screen. The three Object
 * fields carry different things for each kind and onClick casts them back, so every constructor
 * call must pass the types its kind expects.
 */
package app.games;

import android.view.View;

import downloader.AccountSession;
import downloader.DownloadManager;
import downloader.DownloadTask;

import app.install.FavoriteStore;

import java.util.Set;

import org.dratelin.vrapp.models.Game;

import app.store.SettingsFragment;

import app.ui.BackgroundTask;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object subject;
    public final Object holder;

    /**
     * Arguments are owner, subject, holder: kind 0 takes the FavoriteStore, the Game and its
     * GameViewHolder.
     */
    public ItemClickListener(Object owner, Object subject, Object holder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.subject = subject;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        Object owner = this.owner;
        Object subject = this.subject;
        Object holder = this.holder;
        switch (kind) {
            case 0:
                FavoriteStore favorites = (FavoriteStore) owner;
                Game game = (Game) subject;
                GameViewHolder viewHolder = (GameViewHolder) holder;
                boolean nowFavorite;
                // The id set is updated and saved first, then the saved list of games is rewritten
                // to match it.
                if (((Set) favorites.store).contains(game.id)) {
                    ((Set) favorites.store).remove(game.id);
                    favorites.saveFavoriteIds();
                    java.util.ArrayList<Game> currentFavs = favorites.loadFavoriteGames();
                    // Looping from the end lets remove(i) run without skipping the next element,
                    // so every copy with this id is dropped.
                    for (int i = currentFavs.size() - 1; i >= 0; i--) {
                        if (currentFavs.get(i).id == game.id) currentFavs.remove(i);
                    }
                    favorites.saveFavoriteGames(currentFavs);
                    nowFavorite = false;
                } else {
                    ((Set) favorites.store).add(game.id);
                    favorites.saveFavoriteIds();
                    java.util.ArrayList<Game> currentFavs = favorites.loadFavoriteGames();
                    // Removing old copies before adding keeps at most one entry per id, e.g. a
                    // list holding the game twice ends with a single fresh copy at the end.
                    for (int i = currentFavs.size() - 1; i >= 0; i--) {
                        if (currentFavs.get(i).id == game.id) currentFavs.remove(i);
                    }
                    currentFavs.add(game);
                    favorites.saveFavoriteGames(currentFavs);
                    nowFavorite = true;
                }
                viewHolder.favoriteButton.setImageResource(nowFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
                break;
            case 1:
                GameAdapter adapter = (GameAdapter) owner;
                DownloadManager downloadManager = (DownloadManager) holder;
                Game game2 = (Game) subject;
                // Only a task marked failed is restarted; anything else, including a download in
                // progress, goes to the callback.
                DownloadTask taskCheck = downloadManager.findTask(game2.id);
                if (taskCheck != null && taskCheck.failed) {
                    // Drop the failed task and start the download again
                    int id = game2.id;
                    DownloadTask failedTask = downloadManager.findTask(id);
                    if (failedTask != null && failedTask.failed) {
                        // The failed entry is taken out before restarting; the new download reuses
                        // its title and thumbnail.
                        downloadManager.tasks.remove(failedTask);
                        downloadManager.enqueue(adapter.context, id, failedTask.title, failedTask.thumbnail);
                    }
                } else {
                    GameCallback callback = adapter.callback;
                    if (callback != null) callback.onGameChosen(game2);
                }
                break;
            default:
                SettingsFragment fragment = (SettingsFragment) owner;
                AccountSession accountSession = (AccountSession) subject;
                View btn = (View) holder;
                // The job runs on a new thread so it does not block the UI thread, with kind 2
                // passed to BackgroundTask.
                new Thread(new BackgroundTask(fragment, accountSession, btn, 2)).start();
                break;
        }
    }

    /**
     * Kind 1 stores the DownloadManager in holder and the Game in subject, matching the casts in
     * onClick.
     */
    public ItemClickListener(GameAdapter adapter, DownloadManager downloadManager, Game game) {
        this.kind = 1;
        this.owner = adapter;
        this.holder = downloadManager;
        this.subject = game;
    }
}
