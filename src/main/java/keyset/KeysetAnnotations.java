/*
 * A single-constant enum, so EMPTY can be compared by identity.
 */
package keyset;

// Nothing adds annotations to a keyset, so the empty set is the only value.
public enum KeysetAnnotations {
  EMPTY
}
