/*
 * True only when the view's resolved layout direction is right-to-left.
 */
package app.view;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewHelper {

    public static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
