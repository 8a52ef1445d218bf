/*
 * Holds a BottomSheetBehavior and a flag, both final and set at construction. InsetsListener
 * declares no methods, so this class has no behavior beyond these fields.
 */
package app.sheet;

import app.view.InsetsListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The bottom sheet's insets listener: the behavior whose flags it follows, and whether the
 * gesture insets count too.
 */
public final class SheetInsetsHandler implements InsetsListener {
    public final BottomSheetBehavior behavior;
    public final boolean gestureInsetsEnabled;

    public SheetInsetsHandler(BottomSheetBehavior behavior, boolean gestureInsetsEnabled) {
        this.behavior = behavior;
        this.gestureInsetsEnabled = gestureInsetsEnabled;
    }
}
