/*
 * A Runnable that dispatches on kind. Kind 6 hands off to LoginSuccessRunnable. Kind 7 calls
 * refreshProfile with the AccountSession in second, and only when that returns true does it post
 * MainActivity.updateSidebar to the UI thread. Any other kind replaces a GamesFragment's games
 * with the list in second and updates its adapter, page labels and buttons. first and second are
 * cast according to kind, so a mismatched pair throws ClassCastException. refreshProfile is
 * static, so b_2 calls it without an instance.
 */
package androidx.core.content.res;

import java.util.List;

import app.store.GamesFragment;
import app.ui.LoginSuccessRunnable;

import downloader.AccountSession;

import org.json.JSONObject;
import org.dratelin.vrapp.LoginActivity;
import org.dratelin.vrapp.MainActivity;
import org.dratelin.vrapp.models.Game;

// Kind 6: login succeeded (UI thread). Kind 7: refreshes the profile from "me" off the UI thread,
// then the sidebar. Kind 8: shows a loaded page of games (UI thread).
public final class a_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public a_2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Stores the account values that "me" returns. An answer without an id (such as a refused
     * token) changes nothing and gives false.
     */
    public static boolean refreshProfile(AccountSession session) throws Exception {
        JSONObject profile = session.post("me", "");
        if (!profile.has("id")) {
            return false;
        }
        // Missing fields fall back to defaults: credit 0.0, empty strings, and false for
        // vip_permanent. credit is narrowed from double to float.
        session.updateProfile((float) profile.optDouble("credit", 0.0d), profile.optString("vip", ""),
                profile.optString("vip_name", ""), profile.optString("vip_expiry", ""),
                profile.optBoolean("vip_permanent", false), profile.optString("name", ""),
                profile.optString("avatar", ""));
        return true;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                new LoginSuccessRunnable((LoginActivity) first, 0).run();
                break;
            case 7:
                MainActivity activity = (MainActivity) first;
                // Any network or parse failure is swallowed, which leaves the stored profile and
                // the sidebar as they were.
                try {
                    if (refreshProfile((AccountSession) second)) {
                        // Only a successful refresh redraws the sidebar. The request itself runs
                        // on whatever thread ran this Runnable.
                        activity.runOnUiThread(activity::updateSidebar);
                    }
                } catch (Exception ignored) {
                }
                break;
            // Every kind other than 6 and 7 lands here, not only 8.
            default:
                GamesFragment fragment = (GamesFragment) first;
                // The existing list is emptied and refilled in place; the reference is not
                // replaced.
                fragment.games.clear();
                fragment.games.addAll((List<Game>) second);
                fragment.gameAdapter.notifyDataSetChanged();
                // Example: with currentPage 2 and totalPages 5, the two labels read "Page 2 of 5"
                // and "2 / 5", and both buttons are enabled.
                fragment.pageInfo.setText("Page " + fragment.currentPage + " of " + fragment.totalPages);
                fragment.paginationText.setText(fragment.currentPage + " / " + fragment.totalPages);
                // On page 1 previous is disabled, and when currentPage reaches totalPages next is
                // disabled. With totalPages 0 both are disabled on page 1.
                fragment.prevPageButton.setEnabled(fragment.currentPage > 1);
                fragment.nextPageButton.setEnabled(fragment.currentPage < fragment.totalPages);
                // Stops the pull-to-refresh spinner once the page is shown.
                fragment.swipeRefresh.setRefreshing(false);
                break;
        }
    }
}
