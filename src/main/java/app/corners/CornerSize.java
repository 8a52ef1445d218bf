/*
 * A single method that maps a bounds rectangle to a float corner size.
 */
package app.corners;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public interface CornerSize {
  float getCornerSize(@NonNull RectF bounds);
}
