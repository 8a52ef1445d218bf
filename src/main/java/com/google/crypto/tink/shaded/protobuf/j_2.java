package com.google.crypto.tink.shaded.protobuf;

// A byte string over an array, which it does not copy.
public final class j_2 extends k_2 {
    public final byte[] bytes;

    public j_2(byte[] bytes) {
        this.bytes = bytes;
    }
}
