/*
 * Sets up the world that the app's tests run in. storeApi starts the store server from
 * stubs/StoreStub.java as a child JVM, unless store.api is already set, and it publishes the
 * server's URL and log path in the store.api and store.log system properties. grant configures
 * Robolectric shadows for storage, installs, app-ops and notifications. launch and launchApp build
 * activities through Robolectric controllers, which are recorded in controllers, and waitFor pumps
 * the main looper until a condition holds. launchApp runs storeApi and grant before the first
 * activity is built, so the app sees both from its first lifecycle step.
 */
package org.dratelin.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, as a device and its user give it: the store stand-in on loopback with the
 * store.api setting pointed at it, the grants the app asks its user for, and activity starts by
 * intent as Android resolves them.
 */
public final class Host {

    private Host() {}

    /** Starts the store stand-in once per JVM, with its log in a temporary file. */
    public static synchronized String storeApi() throws Exception {
        String api = System.getProperty("store.api");
        // Once the property is set, whether by an earlier call or by a test that points it
        // elsewhere, it is returned as is and no server starts.
        if (api != null) return api;
        int port;
        // Binding port 0 lets the OS pick a free port, and the socket closes at once so that the
        // child process can bind that port.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        File log = File.createTempFile("store-stub", ".log");
        log.deleteOnExit();
        System.setProperty("store.log", log.getPath());
        // Merging stderr into the log keeps all of the server's output in the one file that the
        // readiness loop and storeLog read.
        java.lang.Process stub = new ProcessBuilder("java", "stubs/StoreStub.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // Polls every 100 ms, at most 200 times (about 20 s), until the log mentions the port. On
        // timeout it carries on and still returns the URL.
        for (int i = 0; i < 200 && !Files.readString(log.toPath()).contains(":" + port); i++) Thread.sleep(100);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(Files.newInputStream(log.toPath())))) {
            System.out.println(r.readLine() + "\n" + r.readLine());
        }
        api = "http://127.0.0.1:" + port + "/wp-json/b2vr/v1/";
        System.setProperty("store.api", api);
        return api;
    }

    /** What the store stand-in has logged so far (it writes sent codes there). */
    public static String storeLog() throws Exception {
        // Reads the whole file on each call. This needs storeApi to have run first, because only
        // storeApi sets store.log.
        return Files.readString(new File(System.getProperty("store.log")).toPath());
    }

    /** The device's storage and the user's grants: installs from this source, all files access. */
    public static void grant() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(pm).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(pm).setCanRequestPackageInstalls(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The activities launched here, with what steps them through their later lifecycle. */
    public static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** Starts the activity the intent resolves to, through its whole start lifecycle. */
    public static Activity launch(Intent intent) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // resolveActivity returns null when nothing matches the intent, so an unresolvable intent
        // ends in a NullPointerException here.
        String name = pm.resolveActivity(intent, 0).activityInfo.name;
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The launcher start: SplashActivity, its 2.5 s, then the MainActivity it opens. */
    public static Activity launchApp() throws Exception {
        // Clearing first keeps controllers from earlier launches, and the activities they hold,
        // out of this run.
        controllers.clear();
        storeApi();
        grant();
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        return launch(shadowOf(splash).getNextStartedActivity());
    }

    /** Runs the main looper while the app's threads work, until the condition holds (10 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Idling first runs whatever the app's threads have posted to the main thread, so the
            // condition sees their results. A condition that already holds returns after a single
            // idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The sleep gives background threads time to work. 100 rounds bound the wait at about
            // 10 s plus idle time, after which it returns false instead of failing.
            Thread.sleep(100);
        }
        return false;
    }
}
