/*
 * Starts from a copy of defaultInstance, so edits never touch the default. buildPartial hands out
 * instance itself and sets isBuilt, and the next copyOnWrite gives later edits a fresh copy, so
 * several builds in a row cost no copying until a write follows. cloneBuilder leaves the original
 * builder untouched.
 */
package com.google.crypto.tink.shaded.protobuf;

/**
 * Message builder: instance is the message being built. Writes go to it after copyOnWrite(), which
 * copies it first if buildPartial() has handed it out, so a built message never changes.
 */
public class Builder implements Cloneable {
    public final GeneratedMessageLite defaultInstance;
    public GeneratedMessageLite instance;
    public boolean isBuilt;

    public Builder(GeneratedMessageLite defaultInstance) {
        this.defaultInstance = defaultInstance;
        instance = defaultInstance.copy();
    }

    public final void copyOnWrite() {
        if (isBuilt) {
            instance = instance.copy();
            isBuilt = false;
        }
    }

    public final GeneratedMessageLite buildPartial() {
        isBuilt = true;
        return instance;
    }

    // A builder of the same class holding its own copy of the message.
    public final Builder cloneBuilder() {
        try {
            Builder builder = (Builder) super.clone();
            builder.instance = instance.copy();
            builder.isBuilt = false;
            return builder;
        } catch (CloneNotSupportedException ex) {
            // Builder implements Cloneable, so super.clone() does not throw here.
            throw new AssertionError(ex);
        }
    }
}
