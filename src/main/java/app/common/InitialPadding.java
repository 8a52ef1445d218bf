/*
 * Immutable: the three final ints are set once by the constructor. There is no field for top
 * padding.
 */
package app.common;

/**
 * A view's start, end and bottom padding from before any window insets were applied.
 */
public final class InitialPadding {
    public final int start;
    public final int end;
    public final int bottom;

    public InitialPadding(int start, int end, int bottom) {
        this.start = start;
        this.end = end;
        this.bottom = bottom;
    }
}
