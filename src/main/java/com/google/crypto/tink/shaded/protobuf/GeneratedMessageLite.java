/*
 * Is the base of the messages Builder works on, and Builder calls copy whenever it needs a message
 * of its own. getSerializingExceptionMessage only builds text from the class name and target and
 * throws nothing.
 */
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

/**
 * A message. getSerializedSize gives its serialized size (the schema argument is unused) and
 * writeTo writes it.
 */
public abstract class GeneratedMessageLite implements Cloneable {

    public abstract int getSerializedSize(Object schema);

    public abstract void writeTo(CodedOutputStream output) throws IOException;

    public final String getSerializingExceptionMessage(String target) {
        return "Serializing " + getClass().getName() + " to a " + target + " threw an IOException (should never happen).";
    }

    // Field values are immutable, so a shallow copy is a separate message.
    final GeneratedMessageLite copy() {
        try {
            // The class implements Cloneable, so super.clone() does not throw and the catch is
            // never reached.
            return (GeneratedMessageLite) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
