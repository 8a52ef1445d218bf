/*
 * Downloads game APKs to local files with HTTP resume support, then installs them through a
 * PackageInstaller session or, if that fails, the system install dialog. One shared instance keeps
 * a newest-first list of DownloadTask entries. enqueue adds a task and hands it to a one-thread
 * executor, so downloads run one after another in submit order. downloadFile streams the bytes,
 * writes progress and status text into the task and calls notifyTaskChanged, which posts row
 * refreshes to each registered GamesFragment on its UI thread. Static helpers handle redirects
 * with token scoping, content length, byte and speed text, and a best-effort completion
 * notification.
 */
package downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.BackgroundTask;
import app.store.GamesFragment;

import m0.FragmentUpdate;

public final class DownloadManager {

    /**
     * Created lazily by getInstance and held for the life of the process.
     */
    public static DownloadManager instance;
    /**
     * DownloadTask entries, newest first, because enqueue inserts at index 0; at most one
     * unfinished task per gameId.
     */
    public final ArrayList tasks = new ArrayList();
    /**
     * A single worker thread, so queued downloads never run in parallel.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every entry is cast to GamesFragment when notified; an entry of any other type throws inside
     * the loop and is skipped.
     */
    public final ArrayList listeners = new ArrayList();

    /**
     * Returns null when the session reports an empty result string and also when no result arrives
     * within 60 seconds; otherwise returns the reported string. Any exception, including an
     * IOException rethrown after abandon, falls back to installViaIntent.
     */
    public static String installViaSession(Context context, File file) {
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setSize(file.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ApiCompat.applySessionParams(params);
            }
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            // Copies the whole file into the session in 64 KiB chunks; fsync makes sure the bytes
            // are on disk before commit.
            try (OutputStream out = session.openWrite("game.apk", 0, file.length());
                 InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[65536];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                session.fsync(out);
            } catch (IOException e) {
                // Abandoning releases the half-written session before the error falls through to
                // the intent fallback.
                session.abandon();
                throw e;
            }

            // The session id in the action and in the request code keeps each session's
            // PendingIntent and receiver apart, so two installs never hear each other's result.
            final String filterAction = "org.example.store.INSTALL_COMPLETE_" + sessionId;
            Intent resultIntent = new Intent(filterAction);
            resultIntent.setPackage(context.getPackageName());
            // FLAG_MUTABLE lets the package installer add its status extras to the broadcast
            // intent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            PendingIntent pi = PendingIntent.getBroadcast(context, sessionId, resultIntent, flags);
            final String[] installResult = new String[]{null};
            final Object lock = new Object();
            final InstallReceiver receiver = new InstallReceiver(lock, installResult);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The receiver is registered before commit so a fast result cannot be sent before
                // anyone is listening.
                ApiCompat.registerReceiverCompat(context, receiver, new IntentFilter(filterAction));
            } else {
                context.registerReceiver(receiver, new IntentFilter(filterAction));
            }

            try {
                session.commit(pi.getIntentSender());
                session.close();

                // Wait for result (up to 60 seconds) — release monitor via wait()
                synchronized (lock) {
                    long deadline = System.currentTimeMillis() + 60000;
                    // Polls in 2-second waits, so a missed wake-up delays the exit by at most 2
                    // seconds; the loop ends as soon as installResult[0] is non-null or 60 seconds
                    // have passed.
                    while (installResult[0] == null && System.currentTimeMillis() < deadline) {
                        lock.wait(2000);
                    }
                }
            } finally {
                try { context.unregisterReceiver(receiver); } catch (Exception ignored) { }
            }

            // The APK is deleted whether the install succeeded, failed or timed out.
            if (file.exists()) file.delete();

            // Worked cases: an empty string returns null, a timeout (still null) returns null, and
            // any other text is returned as it is.
            return installResult[0] != null && installResult[0].isEmpty() ? null : installResult[0];
        } catch (SecurityException e) {
            // Fall back to the standard install intent, which shows a dialog.
            return installViaIntent(context, file);
        } catch (Exception e) {
            return installViaIntent(context, file);
        }
    }

    /**
     * Only launches the dialog: it returns null after a fixed 5-second pause whatever the user
     * chooses. The error string is returned only if building or starting the intent throws, for
     * example when FileProvider rejects a file outside its configured paths.
     */
    public static String installViaIntent(Context context, File file) {
        try {
            Uri uriForFile = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uriForFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, false);
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            context.startActivity(intent);
            // Return null (success) and let the user confirm the dialog.
            try { Thread.sleep(5000); } catch (InterruptedException ignored) { }
            return null;
        } catch (Exception e) {
            return "Install failed: " + e.getMessage();
        }
    }

    // Shared helpers


    public static HttpURLConnection openConnection(URL url, String token, long resumeFrom)
            throws IOException {
        // Redirects are followed by hand so the loop below decides, hop by hop, which host gets
        // the Authorization header.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(120000);
        conn.setInstanceFollowRedirects(false);
        if (!token.isEmpty()) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (resumeFrom > 0) {
            conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
        }
        java.net.URL currentUrl = url;
        // Follows at most five redirect hops; if the last hop is still a redirect, that connection
        // is returned without its status being checked.
        for (int i = 0; i < 5; i++) {
            int status = conn.getResponseCode();
            if (status == 301 || status == 302 || status == 303 || status == 307 || status == 308) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (location == null) throw new IOException("Redirect with no Location header");
                if (location.startsWith("http")) {
                    currentUrl = new URL(location);
                } else {
                    // A Location with no scheme keeps the current hop's protocol and authority, so
                    // a path starting with a slash resolves against the current host.
                    currentUrl = new URL(currentUrl.getProtocol() + "://" + currentUrl.getAuthority() + location);
                }
                conn = (HttpURLConnection) currentUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(120000);
                conn.setInstanceFollowRedirects(false);
                // The token goes only to the host it was first sent to, by the same protocol.
                if (!token.isEmpty() && currentUrl.getProtocol().equals(url.getProtocol())
                        && currentUrl.getAuthority().equals(url.getAuthority())) {
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                }
                // The Range header is sent again on every hop so a resume survives redirects to a
                // mirror.
                if (resumeFrom > 0) {
                    conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
                }
            } else {
                break;
            }
        }
        return conn;
    }

    /**
     * Reads Content-Length from the header field.
     * Falls back to getContentLength() only if the header is missing or invalid.
     */
    public static long parseContentLength(HttpURLConnection conn) {
        // Parsing the header as a long keeps sizes above 2 GiB, which getContentLength cannot
        // return because it yields an int.
        String header = conn.getHeaderField("Content-Length");
        if (header != null && !header.isEmpty()) {
            try {
                long val = Long.parseLong(header.trim());
                if (val > 0) return val;
            } catch (NumberFormatException ignored) { }
        }
        int jval = conn.getContentLength();
        // Returns 0 for an unknown, zero or negative length, and callers treat 0 as unknown.
        return jval > 0 ? jval : 0;
    }

    /**
     * Thresholds are binary: 1536 gives 1.5 KB and 1572864 gives 1.5 MB. String.format uses the
     * default locale, so the decimal separator can vary.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1048576) return String.format("%.1f KB", bytes / 1024.0);
        if (bytes < 1073741824) return String.format("%.1f MB", bytes / 1048576.0);
        return String.format("%.2f GB", bytes / 1073741824.0);
    }

    public static String formatSpeed(double bytesPerSec) {
        // Below 1 KiB/s whole bytes are shown, so 512.4 becomes 512 B/s.
        if (bytesPerSec < 1024) return String.format("%.0f B/s", bytesPerSec);
        if (bytesPerSec < 1048576) return String.format("%.1f KB/s", bytesPerSec / 1024.0);
        return String.format("%.1f MB/s", bytesPerSec / 1048576.0);
    }

    /**
     * Posts a "Game Installed!" notification for the given app.
     * Best effort; silently ignores failures.
     */
    public static void showInstallNotification(Context context, String appName) {
        try {
            String channelId = "dratelin_install_result";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel ch = ApiCompat.createInstallChannel();
                ch.enableVibration(true);
                ch.enableLights(true);
                NotificationManager nm =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) nm.createNotificationChannel(ch);
            }

            // The text and channel id are fixed; only the app name varies.
            String msg = appName + " is ready to play in Unknown Sources.";
            Notification notif = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle("\u2713 Game Installed!")
                    .setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{ 0, 300, 100, 300 })
                    .build();

            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // ID derived from the current time
                int notifId = (int) System.currentTimeMillis();
                nm.notify(notifId, notif);
            }
        } catch (Exception ignored) {
            // Best effort
        }
    }

    /**
     * An existing non-empty file is treated as a partial download and resumed with a Range
     * request. Any IOException leaves the file in place so a later call can resume from it.
     */
    public final void downloadFile(Context context, String fileUrl, File file, DownloadTask task, String displayName,
            long expectedSize) throws IOException, InterruptedException {
        String token = AccountSession.getInstance(context).getToken();
        long downloaded;
        if (file.exists() && file.length() > 0L) {
            downloaded = file.length();
            task.status = displayName + ": Resuming from " + formatBytes(downloaded) + "...";
            notifyTaskChanged(task.gameId);
        } else {
            downloaded = 0L;
        }
        URL url = new URL(fileUrl);
        HttpURLConnection conn = openConnection(url, token, downloaded);
        int status = conn.getResponseCode();
        long total;
        boolean resuming;
        if (status == 206) {
            // A 206 Content-Length covers only the remaining bytes, so with 40 MB on disk and 60
            // MB reported the total is 100 MB.
            total = parseContentLength(conn) + downloaded;
            resuming = true;
        } else {
            // A 200 means the server ignored the Range header and is sending the whole file from
            // the start.
            if (status == 200) {
                total = parseContentLength(conn);
                // The local file already holds the whole download
                if (downloaded > 0L && total > 0L && downloaded == total) {
                    conn.disconnect();
                    task.progress = 100;
                    task.status = displayName + ": Complete (" + formatBytes(total) + ")";
                    notifyTaskChanged(task.gameId);
                    return;
                }
            } else {
                conn.disconnect();
                // A 416 usually means the local file is at or past the server's size, so the
                // download restarts from byte 0; any other status is an error.
                if (status != 416) {
                    throw new IOException("HTTP " + status);
                }
                // Requested range not satisfiable: start over from the beginning
                conn = openConnection(url, token, 0L);
                if (conn.getResponseCode() != 200) {
                    int retryStatus = conn.getResponseCode();
                    conn.disconnect();
                    throw new IOException("HTTP " + retryStatus);
                }
                total = parseContentLength(conn);
            }
            resuming = false;
            downloaded = 0L;
        }
        // A fresh response is written from the start, so any leftover partial file must go before
        // it is opened without append.
        if (!resuming && file.exists()) {
            file.delete();
            downloaded = 0L;
        }
        // Falls back to the caller's size only when the server gave none, so progress and the
        // completeness check still work.
        if (total <= 0L && expectedSize > 0L) {
            total = expectedSize;
        }
        if (!resuming && total > 0L) {
            long usableSpace = file.getParentFile().getUsableSpace();
            // Keeps a 100 MiB margin: a 2 GiB download needs 2 GiB plus 100 MiB free. This is
            // skipped when resuming because part of the file is already on disk.
            if (usableSpace < total + 104857600L) {
                conn.disconnect();
                throw new IOException("Not enough space: need " + formatBytes(total) + ", have "
                        + formatBytes(usableSpace));
            }
        }

        try {
            try (InputStream in = new BufferedInputStream(conn.getInputStream(), 65536);
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(file, resuming), 65536)) {
                byte[] buffer = new byte[65536];
                long speedStart = System.currentTimeMillis();
                // Starting at 0 makes the first chunk publish a status at once.
                long lastUpdate = 0L;
                long speedBytes = downloaded;
                while (true) {
                    int read;
                    try {
                        read = in.read(buffer);
                        if (read != -1) {
                            out.write(buffer, 0, read);
                        }
                    } catch (IOException e) {
                        // Connection dropped: keep the partial file and report how to resume
                        out.flush();
                        conn.disconnect();
                        task.status = displayName + ": Reconnecting... (attempt 1/3)";
                        Thread.sleep(2000L);
                        long partialSize = file.length();
                        conn = openConnection(url, token, partialSize);
                        int retryStatus = conn.getResponseCode();
                        if (retryStatus != 206 && retryStatus != 200) {
                            conn.disconnect();
                            throw new IOException("Reconnect failed (HTTP " + retryStatus
                                    + "). Partial file saved at " + formatBytes(partialSize));
                        }
                        if (retryStatus == 200) {
                            conn.disconnect();
                            throw new IOException("Server lost resume support. Partial file saved at "
                                    + formatBytes(partialSize) + ". Retry to resume.");
                        }
                        conn.disconnect();
                        throw new IOException("Reconnected. Partial file saved. Retry to resume from "
                                + formatBytes(partialSize));
                    }
                    if (read == -1) {
                        out.flush();
                        break;
                    }
                    downloaded += read;
                    long now = System.currentTimeMillis();
                    // Updates are throttled to about two per second. Speed is measured over the
                    // interval since the last update: 2621440 bytes in 640 ms is 4096000 B/s,
                    // shown as 3.9 MB/s.
                    if (now - lastUpdate > 500L) {
                        long elapsed = now - speedStart;
                        String speed = "";
                        if (elapsed > 0L) {
                            speed = " \u2022 " + formatSpeed((downloaded - speedBytes) * 1000.0 / elapsed);
                            speedStart = now;
                            speedBytes = downloaded;
                        }
                        if (total > 0L) {
                            // The multiplication is done in long before dividing, so 30 MB of 120
                            // MB gives 25 without int overflow.
                            task.progress = (int) (100L * downloaded / total);
                            task.status = displayName + ": " + formatBytes(downloaded) + " / " + formatBytes(total)
                                    + " (" + task.progress + "%)" + speed;
                        } else {
                            task.status = displayName + ": " + formatBytes(downloaded) + speed;
                        }
                        notifyTaskChanged(task.gameId);
                        lastUpdate = now;
                    }
                }
            }
        } finally {
            conn.disconnect();
        }

        // A stream that ends early (the server closed the connection cleanly) is reported as
        // incomplete, and the partial file stays for a resume.
        if (total > 0L && file.length() < total) {
            throw new IOException("Incomplete: got " + formatBytes(file.length()) + " of " + formatBytes(total)
                    + ". Retry to resume.");
        }
        task.progress = 100;
        task.status = displayName + ": Complete (" + formatBytes(file.length()) + ")";
        notifyTaskChanged(task.gameId);
    }

    // Singleton + queue management

    public static synchronized DownloadManager getInstance() {
        // Synchronized so two threads cannot each create a separate manager.
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    public final DownloadTask findTask(int gameId) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask t = (DownloadTask) tasks.get(i);
            if (t.gameId == gameId) return t;
        }
        return null;
    }

    public final void enqueue(Context context, int gameId, String title, String thumbnail) {
        int index = tasks.size();
        // Scans from the end and acts on the first match only: an unfinished task for the game
        // makes the call a no-op, and a finished one is replaced by a fresh task.
        while (--index >= 0) {
            DownloadTask existing = (DownloadTask) tasks.get(index);
            if (existing.gameId != gameId) {
                continue;
            }
            if (!existing.done) return;
            tasks.remove(index);
            break;
        }

        DownloadTask task = new DownloadTask();
        task.gameId = gameId;
        task.title = title;
        task.thumbnail = thumbnail;
        task.status = "Queued";
        task.progress = 0;
        tasks.add(0, task);

        notifyTaskChanged(gameId);

        // The task is queued behind any running download on the single worker thread.
        BackgroundTask bgTask = new BackgroundTask(this, context, task, 3);
        executor.submit(bgTask);
    }

    // Listeners

    public final void notifyTaskChanged(final int gameId) {
        // Callers may be off the main thread, so each refresh is posted to the fragment's activity
        // UI thread, and only while the fragment is attached.
        for (DownloadListener listener : (ArrayList<DownloadListener>) listeners) {
            try {
                Fragment fragment = (GamesFragment) listener;
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new androidx.core.content.res.GameRowRefresh(fragment, gameId, 2));
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * Requests a whole-list refresh on each attached fragment instead of a single row; silent is
     * passed through to FragmentUpdate.
     */
    public final void notifyListenersRefresh(final boolean silent) {
        for (DownloadListener listener : (ArrayList<DownloadListener>) listeners) {
            try {
                Fragment fragment = (GamesFragment) listener;
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new FragmentUpdate(fragment, silent, 1));
                }
            } catch (Exception ignored) { }
        }
    }
}
