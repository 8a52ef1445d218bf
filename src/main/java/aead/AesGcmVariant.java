/*
 * Three constants, TINK, CRUNCHY and NO_PREFIX, which AesGcmParameters holds as its variant.
 */
package aead;

public enum AesGcmVariant {
  TINK,
  CRUNCHY,
  NO_PREFIX
}
