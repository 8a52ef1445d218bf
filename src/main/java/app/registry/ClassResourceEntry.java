/*
 * Immutable pairing of a resource class with the ResourceDataEncoder stored for it, both marked
 * non-null.
 */
package app.registry;

import androidx.annotation.NonNull;

import load.ResourceDataEncoder;

public final class ClassResourceEntry<T> {
  public final @NonNull ResourceDataEncoder<T> handler;
  public final @NonNull Class<T> type;

  public ClassResourceEntry(@NonNull Class<T> type, @NonNull ResourceDataEncoder<T> handler) {
    this.type = type;
    this.handler = handler;
  }
}
