package com.google.crypto.tink.shaded.protobuf;

/**
 * Message builder: c is the default instance, d the message being built. Writes go to d after
 * f(), which copies d first if c() has handed it out, so a built message never changes.
 */
public class y_2 implements Cloneable {
    public final b0_2 c;
    public b0_2 d;
    public boolean e;

    public y_2(b0_2 defaultInstance) {
        c = defaultInstance;
        d = defaultInstance.copy();
    }

    public final void f() {
        if (e) {
            d = d.copy();
            e = false;
        }
    }

    public final b0_2 c() {
        e = true;
        return d;
    }

    // A builder of the same class holding its own copy of the message.
    public final y_2 e_3() {
        try {
            y_2 builder = (y_2) super.clone();
            builder.d = d.copy();
            builder.e = false;
            return builder;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
