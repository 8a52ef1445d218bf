/*
 * Three constants, TINK, CRUNCHY and NO_PREFIX, which AesEaxParameters holds as its variant.
 */
package aead;

public enum AesEaxVariant {
  TINK,
  CRUNCHY,
  NO_PREFIX
}
