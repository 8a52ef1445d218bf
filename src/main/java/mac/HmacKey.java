/*
 * Pairs HMAC parameters with the output prefix bytes for this key.
 */
package mac;

import bytes.Bytes;

public final class HmacKey {
  public final HmacParameters parameters;
  public final Bytes outputPrefix;

  public HmacKey(HmacParameters parameters, Bytes outputPrefix) {
    this.parameters = parameters;
    this.outputPrefix = outputPrefix;
  }
}
