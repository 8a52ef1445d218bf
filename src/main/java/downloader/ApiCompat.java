/*
 * Thin wrappers over Android platform calls for installing packages and posting notifications.
 * Install sessions are marked as user-requested, and receivers are registered as not exported to
 * other apps. It also builds the two notification channels, one for install results and one for
 * download progress.
 */
package downloader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

public final class ApiCompat {

    public static void applySessionParams(PackageInstaller.SessionParams params) {
        params.setInstallReason(PackageManager.INSTALL_REASON_USER);
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static NotificationChannel createInstallChannel() {
        // High importance, so install results can alert the user.
        return new NotificationChannel("dratelin_install_result", "Install results", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel newNotificationChannel() {
        // Low importance keeps frequent progress updates quiet.
        return new NotificationChannel("dratelin_downloads", "Downloads", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("Download progress");
    }
}
