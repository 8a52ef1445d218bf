/*
 * Three constants, TINK, CRUNCHY and NO_PREFIX, which AesGcmSivParameters holds as its variant.
 */
package aead;

public enum AesGcmSivVariant {
  TINK,
  CRUNCHY,
  NO_PREFIX
}
