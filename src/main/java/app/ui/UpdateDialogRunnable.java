/*
 * Builds and shows the update prompt from the version name, changelog and URL that
 * UpdateCheckRunnable passes in. The positive button hands the URL to DialogActionListener mode 1,
 * which opens it with an ACTION_VIEW intent, and the negative button only closes the dialog.
 */
package app.ui;

import android.app.AlertDialog;

import org.dratelin.store.R;
import org.dratelin.vrapp.MainActivity;

// UpdateDialogRunnable — exibe o diálogo de atualização na thread de UI.

public final class UpdateDialogRunnable implements Runnable {

    public final MainActivity activity;
    public final String version;
    public final String changelog;
    public final String downloadUrl;

    public UpdateDialogRunnable(MainActivity act, String ver, String log, String url) {
        activity = act;
        version = ver;
        changelog = log;
        downloadUrl = url;
    }

    @Override
    public void run() {
        // Any exception while building or showing the dialog is swallowed, so no prompt appears.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.update_available));
            // The version name fills the update_message format string, and the changelog follows
            // after a blank line only when it is non-empty.
            String msg = activity.getString(R.string.update_message, version);
            if (!changelog.isEmpty()) {
                msg += "\n\n" + changelog;
            }
            builder.setMessage(msg);
            builder.setPositiveButton(activity.getString(R.string.update_now), new DialogActionListener(1, activity, downloadUrl));
            builder.setNegativeButton(activity.getString(R.string.update_later), null);
            builder.setCancelable(true);
            builder.show();
        } catch (Exception ignored) {}
    }
}
