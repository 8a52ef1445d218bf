/*
 * Fills a device-information screen once its view exists. Build properties supply the model,
 * brand, Android version, serial, device name, primary ABI and firmware, and a model and brand
 * string match chooses a headset image. StatFs over external storage and ActivityManager memory
 * info feed two progress bars with percentage labels, and formatSize turns byte counts into scaled
 * text. All of this runs in onViewCreated, so values are read once per view creation and not
 * refreshed afterwards.
 */
package app.store;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.dratelin.store.R;

public class DeviceInfoFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_device_info, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = view.findViewById(R.id.tvDeviceTitle);
        // The model string is reused below both for picking the image and for the model row.
        String model = Build.MODEL;
        tvTitle.setText(model);

        String brand = Build.MANUFACTURER;
        TextView tvDeviceBrand = view.findViewById(R.id.tvDeviceBrand);
        tvDeviceBrand.setText(brand);

        TextView tvAndroid = view.findViewById(R.id.tvAndroidVersion);
        tvAndroid.setText("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");

        TextView tvDeviceSerial = view.findViewById(R.id.tvDeviceSerial);
        // String concatenation turns the serial into text, so a null value would display as null.
        tvDeviceSerial.setText(""+Build.SERIAL);

        ImageView deviceImageView = view.findViewById(R.id.ivDeviceImage);

        // Both strings are lowercased so the checks below ignore case; toLowerCase uses the
        // default locale.
        String modelLower = model.toLowerCase();
        String brandLower = brand.toLowerCase();

        // The else-if chain assigns exactly one drawable: the first matching branch wins, so
        // narrower model checks placed before broad brand checks decide which image a device gets,
        // and anything unmatched falls to the generic image.
        int resId;

        // Meta Quest
        if (modelLower.contains("quest 3s") || modelLower.contains("")) {
            resId = R.drawable.quest3s;
        } else if (modelLower.contains("quest 3") || modelLower.contains("quest3")) {
            resId = R.drawable.quest3;
        } else if (modelLower.contains("quest 2") || modelLower.contains("quest2")
                || modelLower.equals("hollywood")) {
            resId = R.drawable.quest2;
        } else if (modelLower.contains("quest pro") || modelLower.contains("questpro")) {
            resId = R.drawable.questpro;
        } else if (modelLower.contains("quest") || brandLower.contains("oculus")
                || brandLower.contains("meta")) {
            resId = R.drawable.quest1;
        }
        // PICO
        else if (modelLower.contains("pico 4") || modelLower.contains("pico4")) {
            resId = R.drawable.pico4;
        } else if (modelLower.contains("") || modelLower.contains("")) {
            resId = R.drawable.piconeo4;
        } else if (modelLower.contains("") || modelLower.contains("")) {
            resId = R.drawable.piconeo3;
        } else if (brandLower.contains("pico")) {
            resId = R.drawable.pico4;
        }
        // VIVE
        else if (modelLower.contains("xr elite") || modelLower.contains("xrelite")) {
            resId = R.drawable.vivexrelite;
        } else if (modelLower.contains("focus 3") || modelLower.contains("focus3")) {
            resId = R.drawable.vivefocus3;
        } else if (modelLower.contains("flow")) {
            resId = R.drawable.viveflow;
        } else if (brandLower.contains("") || modelLower.contains("vive")) {
            resId = R.drawable.vivefocus3;
        }
        // Default
        else {
            resId = R.drawable.generic;
        }

        deviceImageView.setImageResource(resId);

        // ---- Storage ----
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long total = stat.getTotalBytes();
        long available = stat.getAvailableBytes();
        long used = total - available;
        // Multiplying before dividing keeps integer precision: 128 GiB total with 32 GiB available
        // gives 96 GiB used and 96*100/128 = 75 percent; the cast truncates, so 74.9 shows as 74.
        int storagePercent = (int) (used * 100 / total);

        ProgressBar storageProgress = view.findViewById(R.id.storageProgress);
        storageProgress.setProgress(storagePercent);

        TextView tvStorage_used = view.findViewById(R.id.tvStorageUsed);
        // The label shows the bare integer percentage.
        tvStorage_used.setText(storagePercent + "");

        TextView tvStorage = view.findViewById(R.id.tvStorage);
        // Used, total and free are each passed through formatSize separately, so they can come out
        // in different units.
        tvStorage.setText(formatSize(used) + " / " + formatSize(total)
                + " (" + formatSize(available) + " free)");

        // ---- RAM ----
        android.app.ActivityManager am = (android.app.ActivityManager)
                requireContext().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        long totalRam = mi.totalMem;
        long usedRam = totalRam - mi.availMem;
        // Same truncating percentage as storage, with used RAM taken as total memory minus the
        // memory the system reports as available.
        int ramPercent = (int) (usedRam * 100 / totalRam);

        ProgressBar ramProgress = view.findViewById(R.id.memoryProgress);
        ramProgress.setProgress(ramPercent);

        TextView tvRam_used = view.findViewById(R.id.tvMemoryUsed);
        tvRam_used.setText(ramPercent + "");

        TextView tvRam = view.findViewById(R.id.tvMemory);
        tvRam.setText(formatSize(usedRam) + " / " + formatSize(totalRam));

        // ---- Device Info ----
        TextView tvModel = view.findViewById(R.id.tvDeviceModel);
        tvModel.setText(model);

        TextView tvDevice = view.findViewById(R.id.tvDeviceDevice);
        tvDevice.setText(Build.DEVICE);

        TextView tvArch = view.findViewById(R.id.tvCpuArch);
        // SUPPORTED_ABIS lists ABIs in preference order, so element 0 is the primary one; unknown
        // covers an empty array.
        String arch = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "unknown";
        tvArch.setText(arch);

        TextView tvScreen = view.findViewById(R.id.tvScreen);
        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width and height come in pixels from the resources' display metrics.
        tvScreen.setText(dm.widthPixels + "" + dm.heightPixels);

        TextView tvFirmware = view.findViewById(R.id.tvFirmware);
        // Build.DISPLAY is the user-visible build ID string.
        tvFirmware.setText(Build.DISPLAY);
    }


    /**
     * Scales by powers of 1024: below 1024 the raw count is returned as text, otherwise the count
     * is divided by 1024, 1048576 or 1073741824 as a double before formatting; for example, 1536
     * bytes falls in the second range and is passed on as 1.5.
     */
    public final String formatSize(long bytes) {
        if (bytes < 1024)
            return bytes + "";
        else if (bytes < 1048576)
            return String.format("", bytes / 1024.0);
        else if (bytes < 1073741824)
            return String.format("", bytes / 1048576.0);
        else
            return String.format("", bytes / 1073741824.0);
    }

}
