/*
 * Runs one of four background jobs, picked by an integer kind and fed through three untyped slots:
 * a password login, showing a send-code result on the login screen, a refresh of the signed-in
 * profile, and the full download and install of a game. Network calls go through AccountSession,
 * and results reach the screen as runnables posted to the activity's UI thread. The download path
 * starts DownloadService, asks the server for download info, checks free space, fetches OBB data
 * and then the APK into paths vetted by childOf, and installs it. It then stops the service once
 * no other DownloadManager task is still running.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import app.install.HistoryStore;
import app.install.InstallTracker;
import app.store.SettingsFragment;
import app.store.VipInfoUpdater;

import downloader.AccountSession;
import downloader.DownloadManager;
import downloader.DownloadTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dratelin.vrapp.LoginActivity;
import org.dratelin.vrapp.services.DownloadService;

/**
 * The slots must hold what run casts them to for the chosen kind, or run fails with
 * ClassCastException: kind 0 expects (LoginActivity, username, password), kind 2 expects
 * (SettingsFragment, AccountSession, View), and any other kind except 1 expects (DownloadManager,
 * Context, DownloadTask).
 */
public final class BackgroundTask implements Runnable {
    /**
     * Chooses the branch in run: 0 is login, 1 is the send-code result, 2 is the profile refresh,
     * and any other value is the download.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Resolves name inside dir and throws IOException if its canonical path leaves dir. For
     * example, with dir /sdcard/Android/obb the name ../x resolves to /sdcard/Android/x and is
     * rejected. The separator is added to the prefix so that a sibling such as obb2 cannot pass as
     * a match for obb.
     */
    private static File childOf(File dir, String name) throws IOException {
        File child = new File(dir, name);
        String base = dir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!child.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return child;
    }

    /**
     * Builds a kind 1 task; note that the string goes into second and the JSON result into third,
     * the reverse of the argument order.
     */
    public BackgroundTask(LoginActivity loginActivity, JSONObject jSONObject, String str) {
        this.kind = 1;
        this.first = loginActivity;
        this.third = jSONObject;
        this.second = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) this.first;
                String username = (String) this.second;
                String password = (String) this.third;
                try {
                    AccountSession session = AccountSession.getInstance(loginActivity);
                    // Both credentials are URL-encoded as UTF-8, so characters such as & or = in a
                    // password cannot split the form body.
                    JSONObject response = session.post("login", "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
                    // optBoolean gives false when success is absent, so an unexpected reply counts
                    // as a failed login and its message, or the default text, is passed on.
                    if (response.optBoolean("success")) {
                        JSONObject user = response.getJSONObject("user");
                        // The session is saved before the UI runnable is posted, so the screen it
                        // updates already sees the stored user and token.
                        session.saveSession(user, response.getString("token"));
                        loginActivity.runOnUiThread(new androidx.core.content.res.a_2(6, loginActivity, user));
                        return;
                    }
                    String message = response.optString("message", "Login failed");
                    loginActivity.runOnUiThread(new SendCodeRunnable(loginActivity, message, 2));
                    return;
                } catch (Exception e) {
                    // Network, encoding and JSON errors, including a success reply that lacks user
                    // or token, all end up here and are posted to the UI thread.
                    loginActivity.runOnUiThread(new ErrorMessageRunnable(loginActivity, e, 1));
                    return;
                }
            // This branch sets views directly, so it has to run on the UI thread. On success the
            // send button stays disabled and shows a check mark; on failure it is enabled again so
            // the user can retry.
            case 1:
                LoginActivity loginActivity2 = (LoginActivity) this.first;
                JSONObject result = (JSONObject) this.third;
                String email = (String) this.second;
                if (result.optBoolean("success")) {
                    loginActivity2.sendCodeButton.setText("Sent ✓");
                    loginActivity2.statusText.setText("Code sent to " + email);
                    loginActivity2.statusText.setTextColor(-11751600);
                    return;
                }
                loginActivity2.sendCodeButton.setEnabled(true);
                loginActivity2.sendCodeButton.setText("Send Code");
                loginActivity2.statusText.setText(result.optString("message", "Failed to send code"));
                loginActivity2.statusText.setTextColor(-769226);
                return;
            case 2:
                SettingsFragment settingsFragment = (SettingsFragment) this.first;
                AccountSession accountSession = (AccountSession) this.second;
                View view = (View) this.third;
                try {
                    // The post to me with an empty body returns the profile. A reply without id is
                    // dropped with no UI change, so the screen keeps its old values.
                    JSONObject profile = accountSession.post("me", "");
                    if (!profile.has("id")) {
                        return;
                    }
                    // Credit is narrowed to float. Each missing field falls back to zero, an empty
                    // string or false before it is stored in the session and shown.
                    float credit = (float) profile.optDouble("credit", 0.0d);
                    String vip = profile.optString("vip", "");
                    String vipName = profile.optString("vip_name", "");
                    String vipExpiry = profile.optString("vip_expiry", "");
                    boolean vipPermanent = profile.optBoolean("vip_permanent", false);
                    accountSession.updateProfile(credit, vip, vipName, vipExpiry, vipPermanent, profile.optString("name", ""), profile.optString("avatar", ""));
                    // getActivity is checked because the fragment may have been detached while the
                    // request ran; in that case the update is skipped. The error path below
                    // applies the same check.
                    if (settingsFragment.getActivity() != null) {
                        settingsFragment.getActivity().runOnUiThread(new VipInfoUpdater(settingsFragment, view, credit, vip, vipName, vipPermanent, vipExpiry));
                    }
                    return;
                } catch (Exception e) {
                    if (settingsFragment.getActivity() != null) {
                        settingsFragment.getActivity().runOnUiThread(new androidx.fragment.app.b_2(11, settingsFragment));
                    }
                    return;
                }
            default:
                DownloadManager downloadManager = (DownloadManager) this.first;
                Context context = (Context) this.second;
                DownloadTask downloadTask = (DownloadTask) this.third;
                try {
                    // The service is started before any network work. On Android O and later
                    // startForegroundService is the call for that. A failure to start is
                    // swallowed, so the download goes ahead either way.
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("title", "Downloading: " + downloadTask.title);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } catch (Exception unused) {
                }
                File file = null;
                // A refused or failed download breaks out to the service stop below.
                download:
                try {
                    AccountSession session = AccountSession.getInstance(context);
                    downloadTask.status = "Getting download info...";
                    downloadManager.notifyTaskChanged(downloadTask.gameId);
                    // The download endpoint takes a POST to download/<gameId> with the bearer
                    // token and an empty form body.
                    HttpURLConnection connection = (HttpURLConnection) new URL(AccountSession.apiBase() + "download/" + downloadTask.gameId).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Authorization", "Bearer " + session.getToken());
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write("".getBytes());
                    // For status 400 and above the error stream is read instead of the input
                    // stream, so a JSON refusal with a reason can still be parsed.
                    InputStream inputStream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined without separators, which does no harm to the JSON.
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    bufferedReader.close();
                    connection.disconnect();
                    JSONObject info = new JSONObject(sb.toString());
                    // allowed defaults to false, so a reply without the flag is a refusal. The
                    // labeled break skips everything up to the service check.
                    if (!info.optBoolean("allowed", false)) {
                        downloadTask.status = "Access denied: " + info.optString("reason", "");
                        downloadTask.done = true;
                        downloadTask.failed = true;
                        downloadManager.notifyListenersRefresh(false);
                        break download;
                    }
                    // apk_url is required and throws into the catch below if it is absent. The
                    // other fields have defaults: apk_name falls back to game.apk, and a size of 0
                    // means the size is unknown.
                    String apkUrl = info.getString("apk_url");
                    String obbUrl = info.optString("obb_url", "");
                    String apkName = info.optString("apk_name", "game.apk");
                    String obbName = info.optString("obb_name", "");
                    String packageName = info.optString("package", "");
                    long obbSize = info.optLong("obb_size", 0L);
                    long apkSize = info.optLong("apk_size", 0L);
                    long totalSize = obbSize + apkSize;
                    // The space check runs only when the server sent at least one size. For
                    // example, apk_size 100000000 with no OBB needs at least 624288000 usable
                    // bytes, or the task fails before anything is fetched.
                    if (totalSize > 0) {
                        long usableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
                        // keep 500 MB free beyond the download itself
                        if (usableSpace < totalSize + 524288000) {
                            downloadTask.status = "Not enough space! Need " + DownloadManager.formatBytes(totalSize) + ", have " + DownloadManager.formatBytes(usableSpace);
                            downloadTask.done = true;
                            downloadTask.failed = true;
                            downloadManager.notifyListenersRefresh(false);
                            break download;
                        }
                    }
                    boolean obbIsFolder = info.optBoolean("obb_is_folder", false);
                    // OBB data is fetched only when there is a URL or a folder list and also a
                    // package name. Without a package name the OBB step is skipped silently and
                    // only the APK follows.
                    if (!obbUrl.isEmpty() || obbIsFolder) {
                        if (!packageName.isEmpty()) {
                            downloadTask.status = "Downloading OBB...";
                            downloadManager.notifyTaskChanged(downloadTask.gameId);
                            File externalStorageDirectory = Environment.getExternalStorageDirectory();
                            StringBuilder sb2 = new StringBuilder("Android/obb/");
                            sb2.append(packageName);
                            // childOf also rejects a package name that would resolve outside
                            // Android/obb.
                            File obbDir = childOf(new File(externalStorageDirectory, "Android/obb"), packageName);
                            // If the folder can be neither found nor created under the usual
                            // external storage path, a second root is tried.
                            if (!obbDir.exists() && !obbDir.mkdirs()) {
                                // fall back to the storage root derived from the app's external files dir
                                File parentFile = context.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().getParentFile();
                                StringBuilder sb3 = new StringBuilder("Android/obb/");
                                sb3.append(packageName);
                                obbDir = childOf(new File(parentFile, "Android/obb"), packageName);
                                if (!obbDir.exists()) {
                                    obbDir.mkdirs();
                                }
                            }
                            // When both attempts fail, the task is marked done and the status asks
                            // for storage permission.
                            if (!obbDir.exists()) {
                                Log.e("GameStore", "Cannot create OBB dir: " + obbDir.getAbsolutePath());
                                downloadTask.status = "Error: Cannot create OBB folder. Grant storage permission in Settings.";
                                downloadTask.done = true;
                                downloadManager.notifyListenersRefresh(false);
                                break download;
                            }
                            Log.d("GameStore", "OBB dir ready: " + obbDir.getAbsolutePath());
                            if (obbIsFolder) {
                                JSONArray obbFiles = info.optJSONArray("obb_files");
                                if (obbFiles != null && obbFiles.length() > 0) {
                                    int length = obbFiles.length();
                                    // Progress counts files, not bytes. With 3 files it reads 0,
                                    // 33 and 67 before each file, and 33, 67 and 100 after each
                                    // download, because Math.round turns 66.67 into 67.
                                    for (int i = 0; i < length; i++) {
                                        JSONObject obbFile = obbFiles.getJSONObject(i);
                                        String obbFileName = obbFile.getString("name");
                                        String obbFileUrl = obbFile.getString("url");
                                        long obbFileSize = obbFile.optLong("size", 0L);
                                        downloadTask.progress = Math.round((i * 100.0f) / length);
                                        downloadTask.status = "OBB " + (i + 1) + "/" + length + " (" + downloadTask.progress + "%): " + obbFileName;
                                        downloadManager.notifyTaskChanged(downloadTask.gameId);
                                        // Every file name from the server goes through childOf, so
                                        // an entry such as ../x raises IOException and fails the
                                        // whole task.
                                        File obbTarget = childOf(obbDir, obbFileName);
                                        // A file is skipped only when it exists and its length
                                        // matches a positive declared size. A size of 0 always
                                        // forces a fresh download.
                                        if (!obbTarget.exists() || obbFileSize <= 0 || obbTarget.length() != obbFileSize) {
                                            downloadManager.downloadFile(context, obbFileUrl, obbTarget, downloadTask, "OBB", obbFileSize);
                                            downloadTask.progress = Math.round(((i + 1) * 100.0f) / length);
                                            downloadManager.notifyTaskChanged(downloadTask.gameId);
                                        }
                                    }
                                }
                            } else if (!obbUrl.isEmpty()) {
                                // A single OBB without a name is saved as main.obb.
                                if (obbName.isEmpty()) {
                                    obbName = "main.obb";
                                }
                                File obbTarget = childOf(obbDir, obbName);
                                long expectedObbSize = info.optLong("obb_size", 0L);
                                // The skip rule matches the folder case; expectedObbSize holds the
                                // same value as obbSize, read again from the reply.
                                if (!obbTarget.exists() || expectedObbSize <= 0 || obbTarget.length() != expectedObbSize) {
                                    downloadManager.downloadFile(context, obbUrl, obbTarget, downloadTask, "OBB", obbSize);
                                } else {
                                    downloadTask.status = "OBB exists, skipping...";
                                    downloadManager.notifyTaskChanged(downloadTask.gameId);
                                }
                            }
                        }
                    }
                    downloadTask.status = "Downloading APK...";
                    downloadManager.notifyTaskChanged(downloadTask.gameId);
                    File externalFilesDir = context.getExternalFilesDir(null);
                    // The APK goes into a downloads folder under the app's external files
                    // directory. The result of mkdirs is not checked, so a missing folder shows up
                    // later as a download error or an invalid file.
                    File downloadDir = new File(externalFilesDir, "downloads");
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    file = childOf(downloadDir, apkName);
                    downloadManager.downloadFile(context, apkUrl, file, downloadTask, "APK", apkSize);
                    downloadTask.status = "Installing...";
                    downloadTask.progress = 100;
                    downloadManager.notifyTaskChanged(downloadTask.gameId);
                    // A file that is missing or shorter than 1000 bytes counts as a broken
                    // download and is never passed to the installer.
                    if (file.exists() && file.length() >= 1000) {
                        // installViaSession returns null on success and an error text otherwise.
                        String installError = DownloadManager.installViaSession(context, file);
                        if (installError != null) {
                            downloadTask.status = "Install failed: " + installError;
                            downloadTask.done = true;
                            downloadTask.failed = true;
                            downloadManager.notifyListenersRefresh(false);
                        } else {
                            InstallTracker installTracker = InstallTracker.getInstance(context);
                            // The pending install is saved before the check below, so the entry
                            // exists in both outcomes.
                            installTracker.savePendingInstall(downloadTask.gameId, packageName, downloadTask.title);
                            // If the package already reports as installed, the task finishes at
                            // once with a notification and a sound. Otherwise the task is still
                            // marked done, with a status telling the user to confirm the system
                            // install prompt.
                            if (!packageName.isEmpty() && installTracker.isPackageInstalled2(packageName)) {
                                installTracker.recordInstalled(downloadTask.gameId, packageName);
                                downloadTask.status = "✓ Installed";
                                downloadTask.done = true;
                                downloadManager.notifyListenersRefresh(true);
                                DownloadManager.showInstallNotification(context, downloadTask.title);
                                // A missing or failing ringtone is ignored, so a sound problem
                                // never turns a finished install into an error.
                                try {
                                    Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                    if (ringtone != null) {
                                        ringtone.play();
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                downloadTask.status = "Tap Install on popup...";
                                downloadTask.done = true;
                                downloadManager.notifyListenersRefresh(false);
                            }
                            // History is recorded for both outcomes of an install that started,
                            // but not when installViaSession reported an error.
                            HistoryStore.getInstance(context).record(downloadTask.title, downloadTask.thumbnail, packageName, downloadTask.gameId);
                        }
                    } else {
                        downloadTask.status = "Error: APK file invalid (" + (file.exists() ? file.length() + " bytes" : "missing") + ")";
                        downloadTask.done = true;
                        downloadManager.notifyListenersRefresh(false);
                        break download;
                    }
                } catch (Exception e) {
                    // Any exception above, including IOException from childOf and JSON errors,
                    // marks the task done and failed with the exception message.
                    Log.e("GameStore", "Download error: " + e.getMessage(), e);
                    downloadTask.status = "Error: " + e.getMessage();
                    downloadTask.done = true;
                    downloadTask.failed = true;
                    downloadManager.notifyListenersRefresh(false);
                }
                // stop the foreground service once no other task is still running
                Iterator iterator = downloadManager.tasks.iterator();
                boolean hasActiveTask = false;
                while (iterator.hasNext()) {
                    DownloadTask otherTask = (DownloadTask) iterator.next();
                    // The current task is left out of the scan, so it never keeps the service
                    // alive by itself; a single unfinished other task is enough to keep the
                    // service running.
                    if (!otherTask.done && otherTask != downloadTask) {
                        hasActiveTask = true;
                    }
                }
                if (!hasActiveTask) {
                    try {
                        // Errors from stopService are ignored, since the task's own status has
                        // already been set.
                        context.stopService(new Intent(context, DownloadService.class));
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
        }
    }
}
