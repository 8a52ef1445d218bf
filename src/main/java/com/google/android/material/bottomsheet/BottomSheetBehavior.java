/*
 * Keeps the inset settings and values a bottom sheet receives, and turns them into
 * collapsedPeekHeight, the height the collapsed sheet shows. updatePeekHeight has to be called
 * again after peekHeight or an inset changes, because collapsedPeekHeight is never recomputed on
 * its own.
 */
package com.google.android.material.bottomsheet;

/**
 * The part of a bottom sheet's behavior that window insets reach: which insets it applies, the
 * inset values last seen, and the peek height they give.
 */
public class BottomSheetBehavior {
    /** Pad the sheet's bottom by the system window inset. */
    public boolean paddingBottomSystemWindowInsets;
    /** Pad its left and right by the system bars. */
    public boolean paddingLeftSystemWindowInsets;
    public boolean paddingRightSystemWindowInsets;
    /** Set its left, right and top margins to the system bars. */
    public boolean marginLeftSystemWindowInsets;
    public boolean marginRightSystemWindowInsets;
    public boolean marginTopSystemWindowInsets;
    /** The bottom mandatory gesture inset. */
    public int gestureInsetBottom;
    /** The bottom and top insets. */
    public int insetBottom;
    public int insetTop;
    public int peekHeight;
    public int collapsedPeekHeight;

    /** Applies the insets to the peek height. */
    public void updatePeekHeight() {
        // Unless the bottom inset pads the sheet, the sheet only has to peek out above the
        // gesture area.
        if (!paddingBottomSystemWindowInsets && gestureInsetBottom > 0) {
            // peekHeight 100 with gestureInsetBottom 48 stays 100, while peekHeight 30 is raised
            // to 48.
            collapsedPeekHeight = Math.max(peekHeight, gestureInsetBottom);
        } else {
            // peekHeight 100 with insetBottom 48 gives 148, and this branch is taken whenever the
            // bottom is padded.
            collapsedPeekHeight = peekHeight + insetBottom;
        }
    }
}
