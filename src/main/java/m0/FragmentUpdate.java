/*
 * A Runnable that, whatever its kind or silent flag, runs a new GameLoaderTask with argument 0 on
 * the fragment, which must be a GamesFragment or the cast throws.
 */
package m0;

import androidx.fragment.app.Fragment;

import app.store.GameLoaderTask;
import app.store.GamesFragment;

// Kind 1: on the UI thread, redraws the GamesFragment rows after a download ends.
public final class FragmentUpdate implements Runnable {
    public final int kind;
    public final Fragment fragment;
    public final boolean silent;

    public FragmentUpdate(Fragment fragment, boolean silent, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.silent = silent;
    }

    @Override
    public final void run() {
        new GameLoaderTask((GamesFragment) fragment, 0).run();
    }
}
