/*
 * The output prefix variants an HMAC key may use.
 */
package mac;

public enum HmacVariant {
  TINK,
  CRUNCHY,
  LEGACY,
  NO_PREFIX
}
