/*
 * Draws an edge as a straight line: the path is reset from the scaled length, then a line is added
 * to the point interpolation times length along x.
 */
package app.corners;

import androidx.annotation.NonNull;

import shape.PathTreatment;

public final class EdgeTreatment extends PathTreatment {

  public final void addEdgePath(float length, float interpolation, @NonNull CornerPath shapePath) {
    shapePath.reset(interpolation * length, 180.0F, 90.0F);
    double sin = Math.sin(Math.toRadians(90.0F));
    double interp = (double)interpolation;
    double l = (double)length;
    // sin(90°) is exactly 1 and sin(0°) is 0, so the target is (interpolation*length, 0); length
    // 10 at interpolation 0.5 gives (5, 0).
    double x = interp * sin * l;
    double sin2 = Math.sin(Math.toRadians(0.0F));
    double y = interp * sin2 * l;
    shapePath.lineTo((float)x, (float)y);
  }
}
