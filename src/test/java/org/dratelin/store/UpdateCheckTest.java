/*
 * Checks the update prompt that appears after launch: its title and message, and that Update now
 * fires an ACTION_VIEW intent for the server's download URL. The second test runs
 * UpdateCheckRunnable directly, first with changed installed version codes and then against a
 * local server. It shows that only a higher version code with a non-empty download_url brings up
 * the dialog. The store.api system property selects the server the runnable asks, so that test
 * points it at a throwaway HttpServer and restores it in finally.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.ui.UpdateCheckRunnable;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.dratelin.vrapp.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A newer version on the server shows the update dialog; "Update now" opens its URL. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newerVersionShowsDialogAndUpdateNowOpensItsUrl() throws Exception {
        Activity main = Host.launchApp();
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 2.0.0 is available.\n\nFaster downloads\nResume for OBB folders",
                shadowOf(dialog).getMessage().toString());
        // Drains the intents started during launch, so the getNextStartedActivity below returns
        // the one from Update now.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URL is store.api with the API base swapped for the update file path, as
        // StoreStub's update answer builds download_url from the request's host.
        assertEquals(System.getProperty("store.api").replace("/wp-json/b2vr/v1/", "/files/update/store-2.0.0.apk"),
                view.getDataString());
    }

    @Test
    public void onlyAHigherVersionCodeWithAUrlShowsTheDialog() throws Exception {
        Activity main = Host.launchApp();
        assertEquals(1, main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode);
        // The check run at launch may show its own dialog; it is awaited and cleared so it cannot
        // be mistaken for the runs below.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.reset();
        // Changes the versionCode Robolectric reports for the installed app, which the runnable
        // compares with the server's.
        PackageInfo info = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        info.versionCode = 100; // the server's version_code: not newer
        new UpdateCheckRunnable((MainActivity) main, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 99 is below the server's 100, so this run shows the dialog.
        info.versionCode = 99;
        new UpdateCheckRunnable((MainActivity) main, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowAlertDialog.reset(); // a newer version without a download_url shows nothing
        // Port 0 lets the system choose a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"version_code\":200,\"version_name\":\"3.0\",\"download_url\":\"\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String api = System.getProperty("store.api");
        System.setProperty("store.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // run is called on this thread and finishes before finally restores store.api and
            // stops the server, so its request is made inside this block.
            new UpdateCheckRunnable((MainActivity) main, 0).run();
        } finally {
            System.setProperty("store.api", api);
            server.stop(0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
