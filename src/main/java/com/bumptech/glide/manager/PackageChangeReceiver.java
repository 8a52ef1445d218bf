/*
 * On any package broadcast it prunes the install tracker's game-package map and works out which
 * game ids the prune took out. It then drops the finished download tasks of those ids and redraws
 * MainActivity's fragment.
 */
package com.bumptech.glide.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.install.InstallTracker;
import downloader.DownloadManager;
import downloader.DownloadTask;

import java.util.HashMap;
import java.util.Map;

import org.dratelin.vrapp.MainActivity;

// Kind 1: MainActivity's receiver for packages added, removed or replaced.
public final class PackageChangeReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public PackageChangeReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MainActivity activity = (MainActivity) owner;
        // Records pending installs that are now present and drops games whose package is gone.
        InstallTracker tracker = InstallTracker.getInstance(context);
        // The map is copied before pruning, so the copy still holds the ids that pruneGamePackages
        // removes.
        Map<Integer, String> before = new HashMap<>((Map<Integer, String>) tracker.gamePackages);
        tracker.pruneGamePackages();
        // A finished task of a game whose package is gone no longer holds its row.
        before.keySet().removeAll(((Map<Integer, String>) tracker.gamePackages).keySet());
        // Only done tasks are removed, so an unfinished download keeps its entry. For example, if
        // before holds ids 1 and 2 and only 1 remains, only done tasks with gameId 2 are dropped.
        DownloadManager.getInstance().tasks.removeIf(t -> ((DownloadTask) t).done && before.containsKey(((DownloadTask) t).gameId));
        activity.refreshFragment();
    }
}
