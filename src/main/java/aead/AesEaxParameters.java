/*
 * Pairs a key size in bytes with an AesEaxVariant; both are stored exactly as given and fixed once
 * constructed.
 */
package aead;

public final class AesEaxParameters {
  public final int keySizeBytes;
  public final AesEaxVariant variant;

  public AesEaxParameters(int keySizeBytes, AesEaxVariant variant) {
    this.keySizeBytes = keySizeBytes;
    this.variant = variant;
  }
}
