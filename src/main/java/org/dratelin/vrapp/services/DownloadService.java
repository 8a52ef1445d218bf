/*
 * Runs as a foreground service that keeps the CPU and Wi-Fi awake while downloads proceed.
 * onCreate registers the notification channel on API 26+ and takes both locks. Each onStartCommand
 * posts the same ongoing notification under id 1001, titled from the "title" extra, and re-takes
 * any lock no longer held. onDestroy releases whatever is still held.
 */
package org.dratelin.vrapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import downloader.ApiCompat;

import org.dratelin.vrapp.MainActivity;

public class DownloadService extends Service {

    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O, and earlier versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ApiCompat.newNotificationChannel();
            ApiCompat.configureChannel(channel);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        acquireLocks();
    }

    public final void acquireLocks() {
        // WakeLock
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DrateLin:DownloadWakeLock");
                // This is a timed acquire of 4 * 60 * 60 * 1000 = 14,400,000 ms, so the CPU lock
                // frees itself after four hours even if onDestroy never runs. A later start
                // command renews it once it has lapsed.
                wakeLock.acquire(4 * 60 * 60 * 1000L);
            }
        }

        // WifiLock
        if (wifiLock == null || !wifiLock.isHeld()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "DrateLin:DownloadWifiLock");
                // Unlike the wake lock, the Wi-Fi lock has no timeout and stays held until
                // onDestroy releases it.
                wifiLock.acquire();
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, gives "Downloading...". A delivered intent
        // without the extra gives "Downloading game..." instead.
        String title = (intent != null) ? intent.getStringExtra("title") : "Downloading...";
        if (title == null) title = "Downloading game...";

        Intent mainIntent = new Intent(this, MainActivity.class);
        // Android 12+ requires a mutability flag on PendingIntents, and UPDATE_CURRENT refreshes
        // extras on an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, "dratelin_downloads")
                .setContentTitle("DrateLin Download")
                .setContentText(title)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        // The overload taking a foreground service type exists from API 29, and older versions use
        // the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1001, notification);
        }

        // Re-acquire locks on every start command
        acquireLocks();

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent must be handled above.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        // Exceptions from release are ignored so the Wi-Fi lock and super.onDestroy are still
        // reached.
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception ignored) {}
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            try {
                wifiLock.release();
            } catch (Exception ignored) {}
            wifiLock = null;
        }
        super.onDestroy();
    }
}
