/*
 * Value object pairing keyset annotations and a list of entries with an optional primary key id,
 * compared field by field.
 */
package keyset;

import java.util.List;
import java.util.Objects;

public final class Keyset {
  public final KeysetAnnotations annotations;
  public final List entries;
  public final Integer primaryKeyId;

  public Keyset(KeysetAnnotations annotations, List entries, Integer primaryKeyId) {
    this.annotations = annotations;
    this.entries = entries;
    this.primaryKeyId = primaryKeyId;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Keyset)) {
      return false;
    }
    Keyset that = (Keyset) other;
    // annotations and entries must be non-null here, while primaryKeyId may be null because it is
    // compared null-safely.
    return annotations.equals(that.annotations)
        && entries.equals(that.entries)
        && Objects.equals(primaryKeyId, that.primaryKeyId);
  }

  @Override
  public int hashCode() {
    // primaryKeyId is left out of the hash. This stays consistent with equals, because equal
    // keysets always share their annotations and entries.
    return Objects.hash(annotations, entries);
  }

  @Override
  public String toString() {
    return String.format(
        "(annotations=%s, entries=%s, primaryKeyId=%s)", annotations, entries, primaryKeyId);
  }
}
