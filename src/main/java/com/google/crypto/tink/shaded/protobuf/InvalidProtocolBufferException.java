package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

// Invalid protocol message data.
public class InvalidProtocolBufferException extends IOException {
}
