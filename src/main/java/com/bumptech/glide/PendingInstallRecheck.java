/*
 * Runs a delayed recheck chosen by kind. Kind 4 casts owner to MainActivity, checks pending
 * installs through InstallTracker and refreshes its fragment. Any other kind casts owner to
 * GamesFragment, runs the same check and then redraws every row of gameAdapter.
 */
package com.bumptech.glide;

import app.install.InstallTracker;
import app.store.GamesFragment;

import org.dratelin.vrapp.MainActivity;

// Kind 4 (MainActivity) and 5 (GamesFragment): the delayed re-check of pending installs, then
// the rows are redrawn.
public final class PendingInstallRecheck implements Runnable {
    public final int kind;
    public final Object owner;

    public PendingInstallRecheck(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                MainActivity activity = (MainActivity) owner;
                InstallTracker.getInstance(activity).checkPendingInstalls();
                activity.refreshFragment();
                break;
            default:
                GamesFragment fragment = (GamesFragment) owner;
                // The fragment may be detached by the time this runs, so it stops before
                // requireContext, which throws when the fragment is not added.
                if (!fragment.isAdded() || fragment.gameAdapter == null) return;
                InstallTracker.getInstance(fragment.requireContext()).checkPendingInstalls();
                fragment.gameAdapter.notifyDataSetChanged();
                break;
        }
    }
}
