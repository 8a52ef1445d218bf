package com.google.crypto.tink.shaded.protobuf;

/**
 * Message builder: c is the default instance, d the message being built. Writes go to d after
 * f(), which copies d first if c() has handed it out, so a built message never changes.
 */
public class Builder implements Cloneable {
    public final GeneratedMessageLite c;
    public GeneratedMessageLite d;
    public boolean e;

    public Builder(GeneratedMessageLite defaultInstance) {
        c = defaultInstance;
        d = defaultInstance.copy();
    }

    public final void f() {
        if (e) {
            d = d.copy();
            e = false;
        }
    }

    public final GeneratedMessageLite c() {
        e = true;
        return d;
    }

    // A builder of the same class holding its own copy of the message.
    public final Builder e_3() {
        try {
            Builder builder = (Builder) super.clone();
            builder.d = d.copy();
            builder.e = false;
            return builder;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
