/*
 * Handles taps on the game detail screen. Position 0 closes the activity, and any other position
 * tries to download the shown game: after login and access checks pass, the game is queued on the
 * shared DownloadManager.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Helpers;

import downloader.AccountSession;
import downloader.DownloadManager;

import org.dratelin.vrapp.GameDetailActivity;
import org.dratelin.vrapp.models.Game;

public final class GameDetailClickListener implements View.OnClickListener {
    public final int position;
    public final GameDetailActivity activity;

    public GameDetailClickListener(GameDetailActivity gameDetailActivity, int i) {
        this.position = i;
        this.activity = gameDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.position) {
            case 0:
                activity.finish();
                return;
            default:
                // The checks run in order: not logged in, VIP-only without access, then
                // credit-priced without access. Each one shows a message and stops, and only a
                // game that passes all three is enqueued.
                AccountSession accountSession = AccountSession.getInstance(activity);
                if (!accountSession.isLoggedIn()) {
                    Toast.makeText(activity, "Please login first", 0).show();
                    return;
                }
                Game game = activity.game;
                // accessType is compared only when accessAllowed is false.
                if (!game.accessAllowed && game.accessType.equals("vip")) {
                    Helpers.showVipRequiredDialog(activity);
                    return;
                }
                Game game2 = activity.game;
                if (!game2.accessAllowed && game2.accessType.equals("credit")) {
                    // Both the price and the balance are cast to int for the dialog, which drops
                    // any fraction.
                    Helpers.showPointsRequiredDialog(activity, (int) activity.game.accessValue, (int) accountSession.getPoints());
                    return;
                }
                DownloadManager downloadManager = DownloadManager.getInstance();
                GameDetailActivity activity2 = activity;
                Game game3 = activity2.game;
                downloadManager.enqueue(activity2, game3.id, game3.title, game3.thumbnail);
                Toast.makeText(activity, "Download started: " + activity.game.title, 0).show();
                return;
        }
    }
}
