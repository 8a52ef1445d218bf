/*
 * Corner size that is one fixed value, returned unchanged whatever bounds are passed in.
 */
package app.corners;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {
  private final float value;

  public AbsoluteCornerSize(float value) {
    this.value = value;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    return value;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AbsoluteCornerSize)) {
      return false;
    }
    return value == ((AbsoluteCornerSize) o).value;
  }

  @Override
  public int hashCode() {
    // Boxes the float into a one-element array, so the hash is derived from the boxed Float of the
    // value.
    return Arrays.hashCode(new Object[] {value});
  }
}
