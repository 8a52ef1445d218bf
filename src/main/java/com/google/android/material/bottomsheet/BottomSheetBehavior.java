package com.google.android.material.bottomsheet;

/**
 * The part of a bottom sheet's behavior that window insets reach: which insets it applies and the
 * inset values last seen.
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

    /** Applies the insets to the peek height of a laid-out sheet; this app lays out none. */
    public void t() {
    }
}
