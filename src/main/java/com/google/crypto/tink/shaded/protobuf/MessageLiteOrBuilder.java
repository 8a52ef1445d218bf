/*
 * Declares the interface for reaching a message's default instance.
 */
package com.google.crypto.tink.shaded.protobuf;

public interface MessageLiteOrBuilder {
    // The message's default instance.
    GeneratedMessageLite getDefaultInstanceForType();
}
