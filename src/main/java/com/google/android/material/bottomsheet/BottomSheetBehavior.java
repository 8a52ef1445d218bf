package com.google.android.material.bottomsheet;

/**
 * The part of a bottom sheet's behavior that window insets reach: which insets it applies, the
 * inset values last seen, and the peek height they give.
 */
public class BottomSheetBehavior {
    /** Pad the sheet's bottom by the system window inset. */
    public boolean o;
    /** Pad its left and right by the system bars. */
    public boolean p;
    public boolean q;
    /** Set its left, right and top margins to the system bars. */
    public boolean s;
    public boolean t;
    public boolean u;
    /** The bottom mandatory gesture inset. */
    public int m;
    /** The bottom and top insets. */
    public int v;
    public int w;
    public int peekHeight;
    public int collapsedPeekHeight;

    /** Applies the insets to the peek height. */
    public void t() {
        // Unless the bottom inset pads the sheet, the sheet only has to peek out above the
        // gesture area.
        if (!o && m > 0) {
            collapsedPeekHeight = Math.max(peekHeight, m);
        } else {
            collapsedPeekHeight = peekHeight + v;
        }
    }
}
