package f2;

import android.net.Uri;

public final class u {

    // A content Uri of the media store.
    public static boolean h(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }
}
