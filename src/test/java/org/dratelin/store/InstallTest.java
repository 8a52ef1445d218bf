/*
 * Runs whole install flows through the launched app against the store API that Host provides.
 * These cover picking a game in GamesFragment, logging in through LoginActivity, the access
 * dialogs for VIP, points and low storage, and the download. They go on to the hand-off to
 * Robolectric's package installer, and finally the Installed state once the package shows up. The
 * static helpers (games, row, logIn, committed, appears, breakingNetwork) are shared steps.
 * committed keeps a set of session ids already reported, so each call waits for a new install. The
 * last test drives InstallTracker's pending-install bookkeeping directly through its
 * SharedPreferences.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.games.GameViewHolder;
import app.install.FavoriteStore;
import app.install.HistoryStore;
import app.install.InstallTracker;
import app.store.GamesFragment;
import com.sun.net.httpserver.HttpServer;
import downloader.AccountSession;
import downloader.DownloadManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dratelin.vrapp.LoginActivity;
import org.dratelin.vrapp.models.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Install a game from the list; the access checks before it; Retry; pending installs. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    /** The app's singletons outlive a test's Application in the shared sandbox: start each test clean. */
    @Before
    public void fresh() throws Exception {
        // The same reset as HistoryTest, so both classes clear the same statics and AppCompat
        // state.
        HistoryTest.freshProcess();
    }

    static GamesFragment games(Activity main) throws Exception {
        // The fragment is found by type among the activity's fragments; Optional.get throws if it
        // is not attached.
        GamesFragment f = (GamesFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .getFragments().stream().filter(x -> x instanceof GamesFragment).findFirst().get();
        // The games load over the network, so no row is touched until the list holds some.
        assertTrue(Host.waitFor(() -> !f.games.isEmpty()));
        // The activity makes its installer on first use: here, not by a test and an app thread at once.
        main.getPackageManager().getPackageInstaller();
        return f;
    }

    /**
     * The id must be in the list; the scan stops at the first game with that id and returns its
     * index.
     */
    static int position(List<Game> games, int id) {
        int pos = 0;
        while (games.get(pos).id != id) pos++;
        return pos;
    }

    /** The row on screen that shows the game. */
    static GameViewHolder row(RecyclerView list, List<Game> games, int id) {
        int pos = position(games, id);
        // Scrolling to the position and idling the looper lays the row out, since
        // findViewHolderForAdapterPosition only returns holders of laid-out rows.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return (GameViewHolder) list.findViewHolderForAdapterPosition(pos);
    }

    static GameViewHolder row(GamesFragment f, int id) {
        return row(f.gamesList, f.games, id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Fills the login form that the app opened over the activity, submits it and comes back. */
    static void logIn(Activity from, String user, String password) throws Exception {
        Host.controllers.get(from).pause();
        // The login screen is built from the intent the app itself started, so the test fills the
        // form the app asked for.
        LoginActivity login = (LoginActivity) Host.launch(shadowOf(from).getNextStartedActivity());
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        login.submitButton.performClick();
        // Submitting goes to the server, so the test waits for the login activity to finish before
        // bringing the main one back.
        assertTrue(Host.waitFor(login::isFinishing));
        // The main activity was paused when the login opened and is resumed here, as on a real
        // return from the login screen.
        Host.controllers.get(from).resume();
    }

    /**
     * The package installer's part. Robolectric's installer reports success as soon as the app
     * commits a session; that result reaches the app when the main looper next runs. This waits,
     * without running the looper, for a new committed session of the app's installer.
     */
    static void committed(Context app, Set<Integer> seen) throws Exception {
        // Read from the installer's own table: opening a session here could race the app's opening of it.
        java.util.Map<Integer, PackageInstaller.Session> sessions =
                ReflectionHelpers.getField(shadowOf(app.getPackageManager().getPackageInstaller()), "sessions");
        // Up to 200 rounds of 100 ms, about 20 seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            try {
                // The keys are copied before iterating, but the copying itself can still collide
                // with the app thread adding a session, hence the catch and retry.
                for (Integer id : new HashSet<>(sessions.keySet())) {
                    Object shadow = Shadow.extract(sessions.get(id));
                    // A session with a status receiver is one the app has committed; seen.add is
                    // false for an id already reported, so only a session not seen before ends the
                    // wait.
                    if (ReflectionHelpers.getField(shadow, "statusReceiver") != null && seen.add(id)) return;
                }
            } catch (java.util.ConcurrentModificationException changing) {
                // the app is adding its session: look again
            }
            Thread.sleep(100);
        }
        // On timeout, the first download task's status goes into the message to show how far the
        // download got.
        throw new AssertionError("no install session; the download: " + ((downloader.DownloadTask) DownloadManager.getInstance().tasks.get(0)).status);
    }

    /** The package is on the device, as after a finished install. */
    static void appears(Context app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installsAGameFromTheListAfterLogin() throws Exception {
        Activity main = Host.launchApp();
        GamesFragment list = games(main);
        // With no one logged in, Install opens the login screen instead of downloading.
        row(list, 102).installButton.performClick();
        logIn(main, "freeuser", "free1234");

        // Now logged in, the same button starts the download and then an install session.
        row(list, 102).installButton.performClick();
        Set<Integer> sessions = new HashSet<>();
        committed(main, sessions);
        // What the row shows while the installer works: the progress, not the button.
        GameViewHolder shown = (GameViewHolder) list.gameAdapter.createViewHolder(list.gamesList, 0);
        // A fresh holder bound to the game's position shows what the adapter renders for it now,
        // whatever holder is on screen.
        list.gameAdapter.bindViewHolder(shown, position(list.games, 102));
        assertEquals(View.GONE, shown.installButton.getVisibility());
        assertEquals("100%", text(shown.progressPercent));
        assertEquals("Installing...", text(shown.progressStatus));
        // Once the package appears, the app records the install in History and the row switches to
        // Installed.
        appears(main, "test.stub.lanternwoods");

        assertTrue(Host.waitFor(() -> !HistoryStore.getInstance(main).getAll().isEmpty()));
        assertEquals("Installed", text(row(list, 102).installButton));
        // The game's obb file must be in place in full; 30000 bytes is what the store serves for
        // it.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/test.stub.lanternwoods/main.1.test.stub.lanternwoods.obb");
        assertEquals(30000, obb.length());
        // The first notification posted must start with the game's title.
        Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().startsWith("Lantern Woods"));
        assertEquals("Lantern Woods", HistoryStore.getInstance(main).getAll().get(0).name);

        // Removed from the device: the row offers Install again, which downloads anew.
        shadowOf(main.getPackageManager()).removePackage("test.stub.lanternwoods");
        // PackageChangeTest.tell delivers the removal broadcast, so the row goes back to Install
        // without reopening the list.
        PackageChangeTest.tell(Intent.ACTION_PACKAGE_REMOVED, "test.stub.lanternwoods");
        assertEquals("Install", text(row(list, 102).installButton));
        // Install again must reach a second committed session; the shared set makes sure it is a
        // new one and not the first install's.
        row(list, 102).installButton.performClick();
        committed(main, sessions);
    }

    @Test
    public void accessIsCheckedBeforeTheDownload() throws Exception {
        Activity main = Host.launchApp();
        GamesFragment list = games(main);
        // Enough credit: back from the login that Install opened, the list holds the account's
        // access, and the store sells the game once.
        row(list, 107).installButton.performClick();
        logIn(main, "buyer", "buyer1234");
        // Logging in refreshes the list; waiting for the refresh to end keeps the next tap off
        // rows that are being rebuilt.
        assertTrue(Host.waitFor(() -> !list.swipeRefresh.isRefreshing()));
        Set<Integer> sessions = new HashSet<>();
        row(list, 107).installButton.performClick();
        committed(main, sessions);
        AccountSession session = AccountSession.getInstance(main);
        // After the purchase the buyer has 30 credit left.
        assertEquals(30, session.post("me", "").getInt("credit"));

        // The account is switched through the session directly, without the login screen, so the
        // next taps run with the free user's access.
        org.json.JSONObject answer = session.post("login", "username=freeuser&password=free1234");
        session.saveSession(answer.getJSONObject("user"), answer.getString("token"));
        row(list, 103).installButton.performClick();
        // Game 103 needs VIP: the upgrade button closes the dialog and starts an ACTION_VIEW
        // intent.
        Dialog vip = ShadowDialog.getLatestDialog();
        vip.findViewById(R.id.btnUpgradeVip).performClick();
        assertFalse(vip.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        row(list, 120).installButton.performClick();
        Dialog points = ShadowDialog.getLatestDialog();
        // Game 120 costs 200 points and the free user has none, so the points dialog shows both
        // values; closing it starts nothing, and the task list still holds only the buyer's single
        // download.
        assertEquals("200 pts", text(points.findViewById(R.id.tvCostValue)));
        assertEquals("0 pts", text(points.findViewById(R.id.tvBalanceValue)));
        points.findViewById(R.id.btnPointsClose).performClick();
        assertFalse(points.isShowing());
        assertEquals(1, DownloadManager.getInstance().tasks.size());

        // A VIP gets a points game without charge.
        answer = session.post("login", "username=vipuser&password=vip12345");
        session.saveSession(answer.getJSONObject("user"), answer.getString("token"));
        row(list, 104).installButton.performClick();
        committed(main, sessions);
        // After the VIP's install, the account's credit reads 0.
        assertEquals(0, session.post("me", "").getInt("credit"));

        // A device short of storage: the warning, and Install on it goes ahead to the download.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc"));
        row(list, 105).installButton.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Low Storage", shadowOf(warning).getTitle().toString());
        // Going ahead anyway, the download itself fails for lack of space and the row falls back
        // to Retry.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> text(row(list, 105).installButton).equals("Retry")));
        assertTrue(text(row(list, 105).progressStatus).startsWith("Not enough space!"));
        // Each of the three downloads, the refused one too, stops the download service at its end.
        int[] stops = {0};
        assertTrue(Host.waitFor(() -> {
            while (shadowOf(main).getNextStoppedService() != null) stops[0]++;
            return stops[0] == 3;
        }));
    }

    /** The network between the app and the stand-in: passes calls on, and breaks each APK's first transfer halfway. */
    static HttpServer breakingNetwork(List<String> log) throws Exception {
        // Host and port of the real API address, used both to forward requests and to rewrite
        // addresses in replies.
        URI stub = URI.create(Host.storeApi());
        String stubHost = stub.getHost() + ":" + stub.getPort();
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer net = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Holds each APK path whose first transfer has already been cut; a later request for the
        // same path goes through in full.
        Set<String> broken = new HashSet<>();
        net.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            HttpURLConnection c = (HttpURLConnection) URI.create("http://" + stubHost + ex.getRequestURI()).toURL().openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            // Only these three headers are passed on: Range for resuming, Authorization for calls
            // made while logged in, and Content-Type for the posted forms.
            for (String h : List.of("Authorization", "Range", "Content-Type")) {
                if (ex.getRequestHeaders().containsKey(h)) c.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
            }
            if (ex.getRequestMethod().equals("POST")) {
                c.setDoOutput(true);
                c.getOutputStream().write(ex.getRequestBody().readAllBytes());
            }
            int code = c.getResponseCode();
            // getInputStream throws for error codes, so from 400 up the body comes from the error
            // stream.
            byte[] body = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            log.add(path + " " + range + " -> " + code);
            // API replies carry addresses of the real server; rewriting them to this proxy keeps
            // the later file downloads passing through it.
            if (path.startsWith("/wp-json/")) {
                body = new String(body, StandardCharsets.UTF_8).replace(stubHost, "127.0.0.1:" + net.getAddress().getPort())
                        .getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(code, body.length);
            // The header announces the full length, but only half is written the first time, so
            // the client gets a short body and the transfer breaks; for the APK here that leaves
            // 19000 bytes.
            ex.getResponseBody().write(body, 0, path.endsWith(".apk") && broken.add(path) ? body.length / 2 : body.length);
            ex.close();
        });
        net.start();
        return net;
    }

    @Test
    public void aBrokenDownloadShowsRetryWhichResumesIt() throws Exception {
        Activity main = Host.launchApp();
        GamesFragment list = games(main);
        row(list, 105).installButton.performClick();
        logIn(main, "freeuser", "free1234");
        List<String> log = new ArrayList<>();
        HttpServer net = breakingNetwork(log);
        String api = System.getProperty("store.api");
        // The API address is taken from the store.api property, so setting it sends the app's
        // calls through the proxy; the old value is restored in finally.
        System.setProperty("store.api", "http://127.0.0.1:" + net.getAddress().getPort() + "/wp-json/b2vr/v1/");
        try {
            row(list, 105).installButton.performClick();
            assertTrue(Host.waitFor(() -> text(row(list, 105).installButton).equals("Retry")));
            assertTrue(text(row(list, 105).progressStatus).startsWith("Error: "));
            File apk = new File(main.getExternalFilesDir(null), "downloads/test.stub.papergliders-1.1.0.apk");
            // The broken transfer's first half stays on disk, 19000 bytes, which Retry resumes
            // from.
            assertEquals(19000, apk.length());

            row(list, 105).installButton.performClick();
            committed(main, new HashSet<>());
            appears(main, "test.stub.papergliders");
            assertTrue(Host.waitFor(() -> text(row(list, 105).installButton).equals("Installed")));
            // The log must show a request for bytes=19000- answered with 206 Partial Content,
            // proving the retry resumed instead of starting over.
            assertTrue(log.toString(), log.contains("/files/105/test.stub.papergliders-1.1.0.apk bytes=19000- -> 206"));
        } finally {
            System.setProperty("store.api", api);
            net.stop(0);
        }
    }

    @Test
    public void pendingInstallsAreTrackedUntilThePackageAppears() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InstallTracker tracker = InstallTracker.getInstance(app);
        // The prefs are read directly to check the stored format of the pending list.
        android.content.SharedPreferences prefs = (android.content.SharedPreferences) tracker.prefs;
        tracker.savePendingInstall(3, "test.a", "A");
        tracker.savePendingInstall(12, "test.b", "B");
        // Saving the same id twice keeps one entry, so the list reads 3,12,123 in save order.
        tracker.savePendingInstall(12, "test.b", "B");
        tracker.savePendingInstall(123, "test.c", "C");
        assertEquals("3,12,123", prefs.getString("pending_game_ids", ""));
        // None of the packages is on the device yet, so the check finds nothing new.
        assertFalse(tracker.checkPendingInstalls());

        // Removing from the middle and then the front keeps the rest in order.
        tracker.removePendingGame(12);
        assertEquals("3,123", prefs.getString("pending_game_ids", ""));
        tracker.removePendingGame(3);
        assertEquals("123", prefs.getString("pending_game_ids", ""));

        appears(app, "test.c");
        // test.c appearing completes game 123: it counts as installed, its title becomes the last
        // installed one, and it leaves the pending list, which ends empty.
        assertTrue(tracker.checkPendingInstalls());
        assertTrue(tracker.isInstalled(123, ""));
        assertEquals("C", tracker.getLastInstalledTitle());
        assertEquals("", prefs.getString("pending_game_ids", ""));

        // A game whose package the store did not name: the new package since the save is its install.
        tracker.savePendingInstall(7, "", "D");
        // With an empty package name, the package that appears after the save is taken as the
        // game's install, and deleting that package makes isInstalled false again.
        appears(app, "test.d");
        assertTrue(tracker.checkPendingInstalls());
        assertTrue(tracker.isInstalled(7, ""));
        shadowOf(app.getPackageManager()).deletePackage("test.d");
        assertFalse(tracker.isInstalled(7, ""));
    }
}
