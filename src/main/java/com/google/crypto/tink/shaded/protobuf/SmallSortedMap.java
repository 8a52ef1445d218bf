package com.google.crypto.tink.shaded.protobuf;

// The sorted map whose entries EntryIterator walks in mode 0.
public class SmallSortedMap {
}
