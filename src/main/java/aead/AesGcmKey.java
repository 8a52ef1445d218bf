/*
 * An empty final class with no fields and no methods of its own.
 */
package aead;

public final class AesGcmKey {}
