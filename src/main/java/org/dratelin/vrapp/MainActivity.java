/*
 * Hosts the app's main screen: a sidebar whose items swap fragments into contentFrame, a theme
 * toggle and a profile area that reflects the account session. Startup walks a two-step permission
 * flow, install from unknown sources and then all-files access, recording where it left off in the
 * "dratelin_perms" flags check_storage_next and pending_storage so onResume can continue after the
 * user returns from system settings. Startup also deletes stale downloaded APKs, reports installs
 * completed while the app was not running, registers a package change receiver and posts a recheck
 * three seconds later. onResume repeats the install check and refreshes sidebar and games list;
 * onDestroy undoes the receiver and the recheck.
 */
package org.dratelin.vrapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.ThemePrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.PendingInstallRecheck;
import com.bumptech.glide.manager.PackageChangeReceiver;

import downloader.AccountSession;

import app.install.HistoryStore;
import app.install.InstallTracker;

import java.io.File;


import org.dratelin.store.R;

import app.store.FavoritesFragment;
import app.store.GameLoaderTask;
import app.store.GamesFragment;

import app.ui.LocaleBaseActivity;
import app.ui.MenuClickListener;
import app.ui.ThemeToggleListener;
import app.ui.UpdateCheckRunnable;

public class MainActivity extends LocaleBaseActivity {

    /**
     * Public so the click listeners, which receive this activity, can reach the sidebar views.
     */
    public TextView navGames, navVR18, navVRTools, navDownloads,
            navFavorites, navHistory, navDeviceInfo, navSettings;
    public TextView sidebarUsername, sidebarVip, themeToggle;
    public android.widget.ImageView sidebarAvatar;
    public LinearLayout sidebarProfile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setDefaultNightMode(
                ThemePrefs.isDarkMode(this) ?
                        AppCompatDelegate.MODE_NIGHT_YES :
                        AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);

        // Hides status and navigation bars; the immersive sticky flag lets a swipe show them
        // briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_main);

        navGames      = findViewById(R.id.navGames);
        navVR18       = findViewById(R.id.navVR18);
        navVRTools    = findViewById(R.id.navVRTools);
        navDownloads  = findViewById(R.id.navDownloads);
        navFavorites  = findViewById(R.id.navFavorites);
        navHistory    = findViewById(R.id.navHistory);
        navDeviceInfo = findViewById(R.id.navDeviceInfo);
        navSettings   = findViewById(R.id.navSettings);
        sidebarUsername = findViewById(R.id.tvSidebarUsername);
        sidebarVip      = findViewById(R.id.tvSidebarVip);
        themeToggle     = findViewById(R.id.tvThemeToggle);

        sidebarAvatar  = findViewById(R.id.ivSidebarAvatar);
        sidebarProfile = findViewById(R.id.sidebarProfile);

        // Each item gets the same listener class with its own code: 0 to 6 for the menu entries, 7
        // for the profile and 8 for the exit button; navDownloads gets none.
        navGames.setOnClickListener(new MenuClickListener(this, 0));
        navVR18.setOnClickListener(new MenuClickListener(this, 1));
        navVRTools.setOnClickListener(new MenuClickListener(this, 2));
        // navDownloads is hidden but still recolored in the theme loop and in highlightMenuItem, so
        // the layout must keep that view.
        navDownloads.setVisibility(android.view.View.GONE);
        navFavorites.setOnClickListener(new MenuClickListener(this, 3));
        navHistory.setOnClickListener(new MenuClickListener(this, 4));
        navDeviceInfo.setOnClickListener(new MenuClickListener(this, 5));
        navSettings.setOnClickListener(new MenuClickListener(this, 6));

        // Set nav labels from strings
        navGames.setText("🎮  " + getString(R.string.nav_games));
        navFavorites.setText("⭐  " + getString(R.string.nav_favorites));
        navHistory.setText("📋  " + getString(R.string.nav_history));
        navDeviceInfo.setText("📱  " + getString(R.string.nav_device_info));
        navSettings.setText("⚙️  " + getString(R.string.nav_settings));

        // Theme toggle
        boolean isDark = ThemePrefs.isDarkMode(this);
        themeToggle.setText(isDark ?
                "🌙  " + getString(R.string.dark_mode) :
                "☀️  " + getString(R.string.light_mode));
        // The listener receives the mode as it was at creation, matching the label just set.
        themeToggle.setOnClickListener(new ThemeToggleListener(this, isDark));

        // Profile/login click
        sidebarProfile.setOnClickListener(new MenuClickListener(this, 7));
        findViewById(R.id.btnExitApp).setOnClickListener(new MenuClickListener(this, 8));

        // Apply theme colors
        if (isDark) {
            findViewById(R.id.rootLayout).setBackgroundColor(0xFF121212);
            findViewById(R.id.sidebar).setBackgroundColor(0xFF1E1E2E);
            for (TextView v : new TextView[]{navGames, navVR18, navVRTools,
                    navDownloads, navFavorites, navHistory, navDeviceInfo, navSettings}) {
                v.setTextColor(0xFFE0E0E0);
            }
            sidebarUsername.setTextColor(0xFFFFFFFF);
            themeToggle.setTextColor(0xFFB0B0B0);
            findViewById(R.id.contentFrame).setBackgroundColor(0xFF1A1A1A);
        }

        // Update sidebar with login state
        updateSidebar();

        // Clean up old permission prefs
        getSharedPreferences("dratelin_perms", MODE_PRIVATE)
                .edit()
                .remove("pending_storage")
                .remove("check_storage_next")
                .apply();

        // Both flags were just cleared, so only the branch taken here can leave one set for
        // onResume. Example: an Android 12 device that already allows installs but lacks all-files
        // access takes the last branch and sets pending_storage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && !getPackageManager().canRequestPackageInstalls()) {
            // Check storage next, after the install permission page
            getSharedPreferences("dratelin_perms", MODE_PRIVATE)
                    .edit().putBoolean("check_storage_next", true).apply();

            // The package: URI opens the settings page for this app rather than the full list.
            Intent intent = new Intent(android.provider.Settings
                    .ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    android.net.Uri.parse("package:" + getPackageName()));
            startActivity(intent);

        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R
                || android.os.Environment.isExternalStorageManager()) {
            // Notification permission is a runtime permission only from Android 13, so older
            // versions skip the request.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1001);
                }
            }
        } else {
            // Install permission already granted, storage not — save pending so we restart after user enables it
            getSharedPreferences("dratelin_perms", MODE_PRIVATE)
                    .edit().putBoolean("pending_storage", true).apply();
            // The per-app page may have no handler on some devices; the fallback opens the general
            // all-files access list.
            try {
                Intent intent = new Intent(android.provider.Settings
                        .ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        android.net.Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                startActivity(new Intent(android.provider.Settings
                        .ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
        }

        try {
            // Removes downloaded APKs last modified more than 5 minutes (300000 ms) ago, e.g. one
            // modified 6 minutes back has age 360000 and is deleted, while newer ones are kept;
            // any failure is swallowed so cleanup never stops startup.
            File apkDir = new File(getExternalFilesDir(null), "downloads");
            if (apkDir.exists()) {
                File[] files = apkDir.listFiles();
                // listFiles returns null when the directory cannot be read, so the loop is skipped
                // then.
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().endsWith(".apk")) {
                            long ageMs = System.currentTimeMillis() - f.lastModified();
                            if (ageMs > 5 * 60 * 1000) { // older than 5 minutes
                                f.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        // Check pending installs that happened while app was killed
        InstallTracker tracker = InstallTracker.getInstance(this);
        // Covers installs that finished while the process was gone; only the single last installed
        // title is reported.
        Log.d("DrateLin","onCreate: checking pending installs...");
        boolean installed = tracker.checkPendingInstalls();
        Log.d("DrateLin","onCreate: installedWhileKilled=" + installed);
        if (installed) {
            // Show notification
            String gameTitle = tracker.getLastInstalledTitle();
            // Outside the foreground path this uses a system notification, whereas onResume shows
            // a toast for the same event.
            showInstalledNotification(gameTitle);

            // Save to history
            HistoryStore.getInstance(this)
                    .record(gameTitle, "", "", 0);
        }

        // Register package change receiver
        packageReceiver = new PackageChangeReceiver(1, this);
        // These package broadcasts carry a package: data URI, so without addDataScheme("package")
        // the filter would match none of them.
        android.content.IntentFilter filter = new android.content.IntentFilter();
        filter.addAction(android.content.Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(android.content.Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(android.content.Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        // Check again after 3 seconds
        if (handler == null) handler = new android.os.Handler(android.os.Looper.getMainLooper());
        // Kept in a field so onDestroy can cancel it if the activity dies within the 3000 ms.
        delayedTask = new PendingInstallRecheck(4, this);
        handler.postDelayed(delayedTask, 3000);

        // After recreation the fragment manager restores the shown fragment, so adding one again
        // is skipped.
        if (savedInstanceState == null) {
            showFragment(new GamesFragment());
            highlightMenuItem(navGames);
        }

        // The update check runs off the main thread and receives this activity.
        new Thread(new UpdateCheckRunnable(this, 0)).start();
    }

    /**
     * Reads profile values from the session's prefs, cast to SharedPreferences. A VIP with vip
     * "gold" and no vip_name shows "⭐ GOLD"; a free user shows the free label and points, the cast
     * dropping any fraction. The avatar loads only for a non-empty URL.
     */
    public final void updateSidebar() {
        AccountSession session = AccountSession.getInstance(this);
        if (session.isLoggedIn()) {
            sidebarUsername.setText(((SharedPreferences) session.prefs).getString("username", ""));
            String vip = session.getVipStatus();
            String vipName = ((SharedPreferences) session.prefs).getString("vip_name", "");
            int points = (int) session.getPoints();
            if (!vip.isEmpty()) {
                // VIP member
                String label = vipName.isEmpty() ? vip.toUpperCase() : vipName;
                sidebarVip.setText("⭐ " + label);
                sidebarVip.setBackgroundColor(0xFFFF9800);
            } else {
                // Free user — show points
                sidebarVip.setText(getString(R.string.free_member) + " | 💎 " + points);
                sidebarVip.setBackgroundResource(R.drawable.badge_vip_bg);
            }

            // Load avatar
            String avatarUrl = ((SharedPreferences) session.prefs).getString("avatar", "");
            if (!avatarUrl.isEmpty()) {
                Glide.with(this).load(avatarUrl).circleCrop().into(sidebarAvatar);
            }
        } else {
            sidebarUsername.setText(getString(R.string.guest));
            sidebarVip.setText(getString(R.string.tap_to_login));
        }
    }

    /**
     * replace drops whatever fragment is in contentFrame; commit must happen before the state is
     * saved or the fragment manager throws IllegalStateException.
     */
    public final void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentFrame, fragment)
                .commit();
    }

    /**
     * Resets all eight items, including the hidden navDownloads, then marks the active one. active
     * must be a TextView or the cast throws, after its background is already changed. The dark
     * default color matches the one onCreate applies.
     */
    public final void highlightMenuItem(View active) {
        navGames.setBackgroundResource(android.R.color.transparent);
        navVR18.setBackgroundResource(android.R.color.transparent);
        navVRTools.setBackgroundResource(android.R.color.transparent);
        navDownloads.setBackgroundResource(android.R.color.transparent);
        navFavorites.setBackgroundResource(android.R.color.transparent);
        navHistory.setBackgroundResource(android.R.color.transparent);
        navDeviceInfo.setBackgroundResource(android.R.color.transparent);
        navSettings.setBackgroundResource(android.R.color.transparent);
        int defaultColor = ThemePrefs.isDarkMode(this) ? 0xFFE0E0E0 : 0xFF333333;
        navGames.setTextColor(defaultColor);
        navVR18.setTextColor(defaultColor);
        navVRTools.setTextColor(defaultColor);
        navDownloads.setTextColor(defaultColor);
        navFavorites.setTextColor(defaultColor);
        navHistory.setTextColor(defaultColor);
        navDeviceInfo.setTextColor(defaultColor);
        navSettings.setTextColor(defaultColor);
        active.setBackgroundResource(R.drawable.nav_item_active_bg);
        ((TextView) active).setTextColor(0xFFFFFFFF);
    }

    /**
     * Created lazily in onCreate on the main looper; it, delayedTask and packageReceiver are held
     * so onDestroy can undo them.
     */
    public android.os.Handler handler;
    public PendingInstallRecheck delayedTask;
    public PackageChangeReceiver packageReceiver;

    /**
     * Creating a channel that already exists changes nothing, so doing it on every call is
     * harmless. The id is the current millisecond count modulo Integer.MAX_VALUE, e.g. 4294967300
     * gives 6, so each notification gets its own slot rather than replacing the last.
     * FLAG_IMMUTABLE is needed because Android 12 and later require every PendingIntent to state
     * its mutability. CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of
     * stacking a new one. Any failure is only printed.
     */
    public final void showInstalledNotification(String gameTitle) {
        try {
            // Create notification channel
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                android.app.NotificationChannel channel =
                        new android.app.NotificationChannel(
                                "dratelin_game_installed",
                                "Game Installed",
                                android.app.NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{0, 300, 100, 300});
                channel.setShowBadge(true);
                android.app.NotificationManager nm =
                        (android.app.NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) nm.createNotificationChannel(channel);
            }

            String title = getString(R.string.notif_game_installed_title);
            String text = getString(R.string.notif_game_installed_text, gameTitle);

            // Open app when notification tapped
            Intent openApp = new Intent(this, MainActivity.class);
            openApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0, openApp,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            androidx.core.app.NotificationCompat.Builder builder =
                    new androidx.core.app.NotificationCompat.Builder(
                            this, "dratelin_game_installed")
                            .setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setStyle(new androidx.core.app.NotificationCompat
                                    .BigTextStyle().bigText(text))
                            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                            .setCategory(androidx.core.app.NotificationCompat.CATEGORY_STATUS)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{0, 300, 100, 300})
                            .setContentIntent(pendingIntent)
                            .setDefaults(androidx.core.app.NotificationCompat.DEFAULT_SOUND);

            android.app.NotificationManager nm =
                    (android.app.NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.notify((int)(System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a games list is refreshed; the fragment must still be attached. Called from onResume on
     * the main thread, runOnUiThread runs the GameLoaderTask at once, so it completes before
     * loadGames starts.
     */
    public final void refreshFragment() {
        Fragment current = getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        if (current instanceof GamesFragment) {
            GamesFragment frag =
                    (GamesFragment) current;
            if (frag.isAdded() && frag.getActivity() != null) {
                frag.getActivity().runOnUiThread(new GameLoaderTask(frag, 0));
                frag.loadGames();
            }
        } else if (current instanceof FavoritesFragment) {
            // Nothing to refresh
        }
    }

    /**
     * Continues the permission flow first. check_storage_next is removed before acting so it fires
     * once; on Android 11 and up without all-files access it sets pending_storage, opens the
     * settings page and returns, skipping the rest. pending_storage, on return, restarts the app
     * only if access was granted, otherwise the flag is dropped. The restart clears the task and
     * kills this process so the new process starts with the permission in place.
     */
    @Override
    public final void onResume() {
        super.onResume();
        android.util.Log.d("DrateLin","onResume called");

        SharedPreferences perms = getSharedPreferences("dratelin_perms", MODE_PRIVATE);

        // Check if returning from INSTALL permission page
        if (perms.getBoolean("check_storage_next", false)) {
            perms.edit().remove("check_storage_next").apply();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                if (!android.os.Environment.isExternalStorageManager()) {
                    // Storage not granted — ask now
                    perms.edit().putBoolean("pending_storage", true).apply();
                    try {
                        Intent intent = new Intent(android.provider.Settings
                                .ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                android.net.Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } catch (Exception e) {
                        startActivity(new Intent(android.provider.Settings
                                .ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                    }
                    return;
                }
            }
        }

        // Check if returning from STORAGE permission page
        if (perms.getBoolean("pending_storage", false)) {
            perms.edit().remove("pending_storage").apply();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                if (android.os.Environment.isExternalStorageManager()) {
                    // Storage granted — restart app
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
        }

        // The sidebar is redrawn on every resume, and a logged-in session also starts a background
        // thread given this activity and the session.
        updateSidebar();
        AccountSession session =
                AccountSession.getInstance(this);
        if (session.isLoggedIn()) {
            new Thread(new androidx.core.content.res.a_2(7, this, session)).start();
        }
        InstallTracker tracker = InstallTracker.getInstance(this);
        // Same check as onCreate, but in the foreground the result is a toast plus a history entry
        // with empty fields and 0.
        boolean installed = tracker.checkPendingInstalls();
        Log.d("DrateLin","onResume: newInstalls=" + installed);
        if (installed) {
            String t = tracker.getLastInstalledTitle();
            Toast.makeText(this,
                    getString(R.string.toast_game_installed, t),
                    Toast.LENGTH_LONG).show();
            HistoryStore.getInstance(this).record(t, "", "", 0);
        }
        // Pruning runs before the refresh, so the fragment reloads after install state is updated.
        tracker.pruneGamePackages();
        refreshFragment();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, hence the catch; removing the
     * callback keeps the 3 second recheck from firing after destroy.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (packageReceiver != null) {
            try { unregisterReceiver(packageReceiver); } catch (Exception ignored) {}
        }
        if (handler != null && delayedTask != null) {
            handler.removeCallbacks(delayedTask);
            delayedTask = null;
        }
    }

    /**
     * Only forwards to the superclass; this class does not act on any request code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
