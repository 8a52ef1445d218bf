/*
 * Pairs AES-CMAC parameters with the output prefix bytes for this key.
 */
package mac;

import bytes.Bytes;

public final class AesCmacKey {
  public final AesCmacParameters parameters;
  public final Bytes outputPrefix;

  public AesCmacKey(AesCmacParameters parameters, Bytes outputPrefix) {
    this.parameters = parameters;
    this.outputPrefix = outputPrefix;
  }
}
