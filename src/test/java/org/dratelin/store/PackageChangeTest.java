/*
 * Checks that the first row's install button follows package installs and removals. The change may
 * reach the app as a broadcast to the package receiver, or the tracker's delayed re-check may find
 * it without one. install registers a package with Robolectric's package manager and can also
 * broadcast it. tell sends a broadcast and drains the main looper, so receivers have run before
 * the test asserts. The last two tests skip the broadcast and advance the looper clock three
 * seconds to trigger the re-check.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import app.install.InstallTracker;
import org.dratelin.vrapp.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installs and removals, seen by the package receiver or the 3-second re-checks, update the rows. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {

    static final String PKG = "test.stub.orbitdrift"; // game 101, the first row

    /** The system installs a package, and tells the registered receivers when broadcast is set. */
    static void install(String pkg, boolean broadcast) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // With broadcast false only the package manager knows of the package, which models a
        // silent install for the re-check tests.
        if (broadcast) tell(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    static void tell(String action, String pkg) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        // Receivers run on the main looper, so idling it delivers the broadcast before the caller
        // checks the rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String button(MainActivity main) {
        return BrowseTest.text(BrowseTest.row(main, 0), R.id.btnInstall);
    }

    @Test
    public void receiverUpdatesRowsOnInstallAndRemoval() throws Exception {
        MainActivity main = BrowseTest.start();
        assertEquals(main.getString(R.string.install), button(main));
        install(PKG, true);
        assertEquals(main.getString(R.string.installed), button(main));
        shadowOf(main.getPackageManager()).removePackage(PKG);
        tell(Intent.ACTION_PACKAGE_REMOVED, PKG);
        assertEquals(main.getString(R.string.install), button(main));
        // Removal also drops game 101 from the tracker's package map, not only the button text.
        assertFalse(((Map<?, ?>) InstallTracker.getInstance(main).gamePackages).containsKey(101));
    }

    /** An install no broadcast announced: the 3-second re-check records the pending game and redraws. */
    @Test
    public void delayedRecheckFindsPendingInstall() throws Exception {
        MainActivity main = BrowseTest.start();
        InstallTracker tracker = InstallTracker.getInstance(main);
        tracker.savePendingInstall(101, PKG, "Orbit Drift");
        install(PKG, false);
        // Idling without moving the clock shows nothing has changed yet; only the three-second
        // advance below lets the re-check run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.install), button(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(main.getString(R.string.installed), button(main));
        assertEquals("Orbit Drift", tracker.getLastInstalledTitle());
        // Recording the install cleared the pending entry, so another check finds nothing left to
        // do.
        assertFalse(tracker.checkPendingInstalls());
    }

    /** A pending game with no known package takes the package that is new since its snapshot. */
    @Test
    public void recheckMatchesUnknownPackageBySnapshot() throws Exception {
        MainActivity main = BrowseTest.start();
        InstallTracker tracker = InstallTracker.getInstance(main);
        tracker.savePendingInstall(101, "", "Orbit Drift");
        install(PKG, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The package that appeared since the snapshot becomes game 101's recorded package, and
        // the row redraws as installed.
        assertEquals(PKG, ((Map<?, ?>) tracker.gamePackages).get(101));
        assertEquals(main.getString(R.string.installed), button(main));
    }
}
