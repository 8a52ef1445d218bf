package androidx.core.graphics.drawable;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;

// R8 outlines (API 26).
public final class a_2 {

    public static void p(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void D(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void z(NotificationChannel channel) {
        channel.enableLights(true);
    }
}
