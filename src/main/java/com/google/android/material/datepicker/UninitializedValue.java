/*
 * Holds one shared instance in INSTANCE, created when the class loads.
 */
package com.google.android.material.datepicker;

// INSTANCE is the "not initialized yet" marker of a lazy value.
public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();
}
