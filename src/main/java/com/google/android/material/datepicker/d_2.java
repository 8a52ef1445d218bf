package com.google.android.material.datepicker;

// g is the "not initialized yet" marker of a lazy value; LoaderCache passes a plain instance to
// DecoderPath.
public final class d_2 {

    public static final d_2 g = new d_2();
}
