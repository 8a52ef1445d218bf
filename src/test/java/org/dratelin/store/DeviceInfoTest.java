/*
 * Fakes a device's model, maker, storage and memory through Robolectric shadows, opens the Device
 * Info screen from the main activity and reads back every field it fills. All fakes are put in
 * place before the app is launched and the screen opened. The percentages asserted follow from the
 * fake figures, worked out beside them.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

/** Device info shows the model, brand, Android version, storage and memory use, device picture. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceInfoShowsTheHeadsetItsStorageAndMemory() throws Exception {
        HistoryTest.freshProcess();
        // The device: a headset with 60% of its storage and 75% of its memory in use.
        ShadowBuild.setModel("Quest 3S");
        ShadowBuild.setManufacturer("Oculus");
        // 1000 blocks with 400 free leaves 600 used, so storage reads 60.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8 GiB total with 2 GiB available leaves 6 of 8 in use, so memory reads 75.
        memory.totalMem = 8L << 30;
        memory.availMem = 2L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        Activity main = Host.launchApp();
        main.findViewById(R.id.navDeviceInfo).performClick();
        // Idling lets the navigation click's work finish before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quest 3S", text(main, R.id.tvDeviceTitle));
        assertEquals("Oculus", text(main, R.id.tvDeviceBrand));
        assertEquals("Android " + Build.VERSION.RELEASE + " (API 35)", text(main, R.id.tvAndroidVersion));
        assertEquals(60, ((ProgressBar) main.findViewById(R.id.storageProgress)).getProgress());
        assertEquals("60", text(main, R.id.tvStorageUsed));
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.memoryProgress)).getProgress());
        assertEquals("75", text(main, R.id.tvMemoryUsed));
        ImageView picture = main.findViewById(R.id.ivDeviceImage);
        // The picture is checked by the drawable resource it was created from.
        assertEquals(R.drawable.quest3s, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
