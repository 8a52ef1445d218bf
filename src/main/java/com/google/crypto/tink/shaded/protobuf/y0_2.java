package com.google.crypto.tink.shaded.protobuf;

public interface y0_2 {
    // The message's default instance.
    b0_2 a();
}
