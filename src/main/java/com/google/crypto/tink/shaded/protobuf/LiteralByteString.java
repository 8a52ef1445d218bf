/*
 * Exposes its array directly through the public final bytes field.
 */
package com.google.crypto.tink.shaded.protobuf;

// A byte string over an array, which it does not copy.
public final class LiteralByteString extends ByteString {
    public final byte[] bytes;

    public LiteralByteString(byte[] bytes) {
        this.bytes = bytes;
    }
}
