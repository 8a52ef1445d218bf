/*
 * Pairs a key size in bytes with an AesGcmSivVariant; both fields are stored exactly as given and
 * fixed once constructed.
 */
package aead;

public final class AesGcmSivParameters {
  public final int keySizeBytes;
  public final AesGcmSivVariant variant;

  public AesGcmSivParameters(int keySizeBytes, AesGcmSivVariant variant) {
    this.keySizeBytes = keySizeBytes;
    this.variant = variant;
  }
}
