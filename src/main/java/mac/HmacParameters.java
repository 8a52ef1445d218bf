/*
 * HMAC settings: key length in bytes and the output prefix variant.
 */
package mac;

public final class HmacParameters {
  public final int keySizeBytes;
  public final HmacVariant variant;

  public HmacParameters(int keySizeBytes, HmacVariant variant) {
    this.keySizeBytes = keySizeBytes;
    this.variant = variant;
  }
}
