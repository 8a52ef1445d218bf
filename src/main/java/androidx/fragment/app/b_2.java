/*
 * A Runnable that switches on kind over a single owner, which is cast as each kind needs. Kind 9
 * refreshes the session account of a GameDetailActivity through a_2.refreshProfile. Kind 10 moves
 * from SplashActivity to MainActivity and finishes the splash. Any other kind shows a short
 * failure toast from a SettingsFragment.
 */
package androidx.fragment.app;

import android.content.Intent;
import android.widget.Toast;

import app.store.SettingsFragment;

import downloader.AccountSession;

import org.dratelin.vrapp.GameDetailActivity;
import org.dratelin.vrapp.MainActivity;
import org.dratelin.vrapp.SplashActivity;

// Kind 9: GameDetailActivity's account refresh (off the UI thread). Kind 10: the splash opens
// MainActivity. Kind 11: the settings refresh failed (UI thread).
public final class b_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public b_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9:
                AccountSession session = AccountSession.getInstance((GameDetailActivity) owner);
                // Without a logged-in session there is nothing to refresh, so no request is sent.
                if (!session.isLoggedIn()) return;
                try {
                    // The boolean result and any exception are both dropped, and no UI is updated
                    // from here.
                    androidx.core.content.res.a_2.refreshProfile(session);
                } catch (Exception ignored) {
                }
                break;
            case 10:
                SplashActivity splash = (SplashActivity) owner;
                splash.startActivity(new Intent(splash, MainActivity.class));
                // finish removes the splash from the back stack, so Back does not return to it.
                splash.finish();
                break;
            // Every kind other than 9 and 10 lands here.
            default:
                SettingsFragment fragment = (SettingsFragment) owner;
                Toast.makeText(fragment.requireContext(), "Failed to refresh data", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
