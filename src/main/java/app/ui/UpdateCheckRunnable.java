/*
 * Mode 0 fetches update info through AccountSession. When the server's version_code is above the
 * installed versionCode and a download URL is present, it hands an UpdateDialogRunnable to the UI
 * thread. Any other mode only calls refreshFragment.
 */
package app.ui;

import org.json.JSONObject;
import org.dratelin.vrapp.MainActivity;

import downloader.AccountSession;

// UpdateCheckRunnable — verifica atualizações ou atualiza a Activity, conforme o modo.

public final class UpdateCheckRunnable implements Runnable {

    public final MainActivity activity;
    public final int mode; // 0 = verificação de versão, outros = refresh da Activity

    public UpdateCheckRunnable(MainActivity act, int type) {
        mode = type;
        activity = act;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Any exception from the fetch or the package lookup is swallowed, so the check
                // ends with no dialog.
                try {
                    JSONObject info = AccountSession.getInstance(activity).fetchUpdateInfo();
                    // Missing keys fall back to 0 or to an empty string, so a reply without
                    // download_url never shows a dialog.
                    int remoteVersion = info.optInt("version_code", 0);
                    String versionName = info.optString("version_name", "");
                    String downloadUrl = info.optString("download_url", "");
                    String changelog = info.optString("changelog", "");
                    int currentVersion = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // For example, remote 12 against installed 11 with a URL shows the dialog,
                    // while remote 11 shows nothing.
                    if (remoteVersion > currentVersion && !downloadUrl.isEmpty()) {
                        activity.runOnUiThread(new UpdateDialogRunnable(activity, versionName, changelog, downloadUrl));
                    }
                } catch (Exception ignored) {}
                break;

            default:
                activity.refreshFragment();
                break;
        }
    }
}
