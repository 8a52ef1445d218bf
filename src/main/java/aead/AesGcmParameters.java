/*
 * Pairs a key size in bytes with an AesGcmVariant; both are stored exactly as given and fixed once
 * constructed.
 */
package aead;

public final class AesGcmParameters {
  public final int keySizeBytes;
  public final AesGcmVariant variant;

  public AesGcmParameters(int keySizeBytes, AesGcmVariant variant) {
    this.keySizeBytes = keySizeBytes;
    this.variant = variant;
  }
}
