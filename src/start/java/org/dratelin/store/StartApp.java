package org.dratelin.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of starting the app: the store stand-in on a free loopback port, the store.api
 * setting pointed at it, then the manifest's launcher as Android would start it. Prints what the
 * main screen shows and saves it as target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        Process stub = new ProcessBuilder("java", "stubs/StoreStub.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            System.out.println(line);
            if (line.contains(String.valueOf(port))) break;
        }
        System.setProperty("store.api", "http://127.0.0.1:" + port + "/wp-json/b2vr/v1/");
        try {
            // What the device's user has granted: installs from this source, all files access.
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            shadowOf(pm).setCanRequestPackageInstalls(true);
            ShadowEnvironment.addExternalDir("emulated");
            shadowOf(pm).setPackagesForUid(android.os.Process.myUid(), "org.dratelin.store");
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                    AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                    "org.dratelin.store", AppOpsManager.MODE_ALLOWED);

            Activity splash = launch(pm.getLaunchIntentForPackage("org.dratelin.store"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Activity main = launch(shadowOf(splash).getNextStartedActivity());
            RecyclerView rows = main.findViewById(R.id.recyclerGames);
            for (int i = 0; i < 100 && (rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = main.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
            print(root, "");
            Bitmap shot = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File("target/screen.png");
            try (FileOutputStream f = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            stub.destroy();
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String name = pm.resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
