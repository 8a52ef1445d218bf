/*
 * Corner size that adds a fixed offset to another corner size and never goes below zero. Nested
 * sums are flattened when built, so equals and hashCode compare the innermost size with the total
 * offset.
 */
package app.corners;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public final class SumCornerSize implements CornerSize {
  private final CornerSize inner;
  private final float offset;

  public SumCornerSize(float offset, CornerSize other) {
    CornerSize absoluteOther;
    CornerSize relativeSum;
    // Unwrap nested sums, folding their offsets into this one.
    for (absoluteOther = other, relativeSum = other;
         relativeSum instanceof SumCornerSize;
         relativeSum = ((SumCornerSize) relativeSum).inner) {
      // Example: offset 2 over a sum of 3 over an absolute 4 ends with inner set to the absolute 4
      // and offset 5.
      absoluteOther = ((SumCornerSize) relativeSum).inner;
      offset += ((SumCornerSize) relativeSum).offset;
    }

    this.inner = absoluteOther;
    this.offset = offset;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    // Clamps at zero: inner 4 with offset -6 gives max(0, -2) = 0.
    return Math.max(0.0F, this.inner.getCornerSize(bounds) + this.offset);
  }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof SumCornerSize)) {
            return false;
        } else {
            SumCornerSize that = (SumCornerSize)o;
            return this.inner.equals(that.inner) && this.offset == that.offset;
        }
    }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{this.inner, this.offset});
  }
}
