/*
 * Paints, a path and gradient stop arrays for drawing shadows, with the shadow color derived from
 * one base color at three alpha levels.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPaints {
  /**
   * Static and shared by every instance; the color arrays start as zeros and pair with the stop
   * arrays of the same length.
   */
  public static final int[] colors = new int[3];
  public static final float[] positions = new float[] {0.0f, .5f, 1f};
  public static final int[] colors4 = new int[4];
  public static final float[] positions4 = new float[] {0.0f, 0f, .5f, 1f};

  /**
   * Despite the names these hold full ARGB colors: the base color with alpha 68, 20 and 0, so
   * black gives 0x44000000, 0x14000000 and 0.
   */
  public int startAlpha;
  public int midAlpha;
  public int endAlpha;

  public final Path path = new Path();
  public final Paint transparentPaint = new Paint();
  public final Paint shadowPaint = new Paint();
  public final Paint fillPaint;
  public final Paint erasePaint;

  public ShadowPaints() {
    // Runs before fillPaint is assigned, which works because applyColor only touches shadowPaint,
    // created by its field initializer.
    applyColor(Color.BLACK);
    transparentPaint.setColor(Color.TRANSPARENT);
    fillPaint = new Paint(Paint.DITHER_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    // The copy takes over fillPaint's dither flag and FILL style.
    erasePaint = new Paint(fillPaint);
  }

  public final void applyColor(int color) {
    startAlpha = ColorUtils.setAlphaComponent(color, 68);
    midAlpha = ColorUtils.setAlphaComponent(color, 20);
    endAlpha = ColorUtils.setAlphaComponent(color, 0);
    shadowPaint.setColor(startAlpha);
  }
}
