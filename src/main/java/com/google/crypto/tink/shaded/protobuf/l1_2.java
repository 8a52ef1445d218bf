package com.google.crypto.tink.shaded.protobuf;

// The sorted map whose entries m1_2 walks in mode 0.
public class l1_2 {
}
