/*
 * The output prefix variants an AES-CMAC key may use.
 */
package mac;

public enum AesCmacVariant {
  TINK,
  CRUNCHY,
  LEGACY,
  NO_PREFIX
}
