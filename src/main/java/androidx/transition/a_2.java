package androidx.transition;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

// R8 outline (API 29).
public final class a_2 {

    public static void h(Service service, Notification notification) {
        service.startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
