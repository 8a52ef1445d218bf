/*
 * Turns the package installer's status broadcast for an install session into a result that a
 * waiting thread can read, using the shared lock and one-slot array.
 */
package downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

// The package installer's result for one session: "" for success or the status message go into
// result[0], then the thread waiting on lock is woken.
public final class InstallReceiver extends BroadcastReceiver {
    public final Object lock;
    public final String[] result;

    public InstallReceiver(Object lock, String[] result) {
        this.lock = lock;
        this.result = result;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast that lacks the status extra counts as success.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        // The user must confirm first, so the confirmation screen is launched and nothing is
        // reported; the waiter keeps waiting for a later broadcast.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                // Needed to start an activity from a receiver's context.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
            return;
        }
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        synchronized (lock) {
            if (status == PackageInstaller.STATUS_SUCCESS) {
                result[0] = "";
            } else {
                result[0] = message != null ? message : "status " + status;
            }
            lock.notifyAll();
        }
    }
}
