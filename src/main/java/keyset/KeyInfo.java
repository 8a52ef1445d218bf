/*
 * Value object holding a key's status, numeric id, type and prefix, with equality, hashing and a
 * readable string built from all four fields.
 */
package keyset;

import java.util.Objects;

import keystatus.KeyStatus;

public final class KeyInfo {
  public final KeyStatus status;
  public final int keyId;
  public final String keyType;
  public final String keyPrefix;

  public KeyInfo(KeyStatus status, int keyId, String keyType, String keyPrefix) {
    this.status = status;
    this.keyId = keyId;
    this.keyType = keyType;
    this.keyPrefix = keyPrefix;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof KeyInfo)) {
      return false;
    }
    KeyInfo that = (KeyInfo) other;
    // status is compared with ==, so identity decides. keyType and keyPrefix must be non-null
    // here, or equals throws NullPointerException.
    return (status == that.status)
        && (keyId == that.keyId)
        && keyType.equals(that.keyType)
        && keyPrefix.equals(that.keyPrefix);
  }

  @Override
  public int hashCode() {
    return Objects.hash(status, keyId, keyType, keyPrefix);
  }

  @Override
  public String toString() {
    return String.format(
        "(status=%s, keyId=%s, keyType='%s', keyPrefix='%s')",
        status, keyId, keyType, keyPrefix);
  }
}
