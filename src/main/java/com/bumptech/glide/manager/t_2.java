package com.bumptech.glide.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.install.InstallTracker;

import org.dratelin.vrapp.MainActivity;

// Kind 1: MainActivity's receiver for packages added, removed or replaced.
public final class t_2 extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public t_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MainActivity activity = (MainActivity) owner;
        // Records pending installs that are now present and drops games whose package is gone.
        InstallTracker.getInstance(context).pruneGamePackages();
        activity.refreshFragment();
    }
}
