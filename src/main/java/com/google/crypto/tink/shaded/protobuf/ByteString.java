package com.google.crypto.tink.shaded.protobuf;

// A byte string.
public abstract class ByteString {
}
