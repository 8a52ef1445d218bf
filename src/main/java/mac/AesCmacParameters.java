/*
 * AES-CMAC settings: key and tag lengths in bytes, and the output prefix variant.
 */
package mac;

public final class AesCmacParameters {
  public final int keySizeBytes;
  public final int tagSizeBytes;
  public final AesCmacVariant variant;

  public AesCmacParameters(int keySizeBytes, int tagSizeBytes, AesCmacVariant variant) {
    this.keySizeBytes = keySizeBytes;
    this.tagSizeBytes = tagSizeBytes;
    this.variant = variant;
  }
}
