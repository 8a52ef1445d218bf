/*
 * Decides what happens when a game is picked from the store list. Logged-out users go to the login
 * screen, and VIP or credit games the account cannot access open the matching dialog. An
 * accessible game is installed directly, or only after a storage warning when less than 2 GiB is
 * free. The same object is the pull-to-refresh listener that reloads the list.
 */
package app.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.games.GameCallback;
import app.ui.DialogActionListener;
import downloader.AccountSession;
import org.dratelin.store.R;
import org.dratelin.vrapp.LoginActivity;
import org.dratelin.vrapp.models.Game;

public final class GameActionHandler implements GameCallback, SwipeRefreshLayout.OnRefreshListener {
    public final GamesFragment fragment;
    
public GameActionHandler(GamesFragment fragment) {
    this.fragment = fragment;
}
        
@Override
public void onGameChosen(Game game) {
AccountSession session = AccountSession.getInstance(fragment.requireContext());
        if (!session.isLoggedIn()) {
            fragment.startActivity(new Intent(fragment.requireContext(), LoginActivity.class));
        } else {
    	// originalType takes precedence over accessType when it is present and non-empty.
    	String accessType = (game.originalType != null && !game.originalType.isEmpty())
	            ? game.originalType : game.accessType;
        
	         // An empty VIP status counts as no VIP.
	         boolean needsVip = "vip".equals(accessType) && session.getVipStatus().isEmpty();
        if (needsVip) {
    	com.bumptech.glide.Helpers.showVipRequiredDialog(fragment.requireContext());
        return;
        }

        // The points dialog shows only when the account has no VIP and the game is not already
        // unlocked.
        boolean needsCredit = "credit".equals(accessType)
                        && session.getVipStatus().isEmpty()
                        && !game.accessAllowed;
        if (needsCredit) {
    	int cost = (int) game.accessValue;
	    int currentPoints = (int) session.getPoints();
	    com.bumptech.glide.Helpers.showPointsRequiredDialog(fragment.requireContext(), cost, currentPoints);
	    return;
      }
            
            
            long freeSpace = Environment.getExternalStorageDirectory().getUsableSpace();
            // 2L forces long arithmetic: 2*1024*1024*1024 = 2147483648, which exceeds the int
            // maximum of 2147483647.
            long minRequired = 2L * 1024 * 1024 * 1024;

            if (freeSpace < minRequired) {
            String freeStr;
            if (freeSpace < 1024L * 1024)
            freeStr = String.format("", freeSpace / 1024.0);
            else if (freeSpace < 1024L * 1024 * 1024)
            freeStr = String.format("", freeSpace / (1024.0 * 1024));
            else
            freeStr = String.format("", freeSpace / (1024.0 * 1024 * 1024));

            // An empty size string is shown as unknown in the warning.
            String gameSize = game.size.isEmpty() ? "unknown" : game.size;

            // Choosing install in this warning hands the game to DialogActionListener instead of
            // installing here.
            new AlertDialog.Builder(fragment.requireContext())
	        .setTitle(fragment.getString(R.string.storage_warning_title))
	        .setMessage(fragment.getString(R.string.storage_warning_message, freeStr, gameSize))
	        .setPositiveButton(fragment.getString(R.string.install), new DialogActionListener(2, fragment, game))
	        .setNegativeButton(android.R.string.cancel, null)
	        .show();
            } else {
            fragment.installGame(game);
           }
}
}
      
 @Override
 public void onRefresh() {
 fragment.loadGames();
 }
}
