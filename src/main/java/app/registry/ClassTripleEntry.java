/*
 * Immutable record tying a data class and a resource class to the DataDecoder that goes from the
 * first to the second.
 */
package app.registry;

import load.DataDecoder;

public final class ClassTripleEntry<Data, TResource> {
  public final Class<Data> keyClass;
  public final Class<TResource> valueClass;
  public final DataDecoder<Data, TResource> encoder;

  public ClassTripleEntry(Class<Data> keyClass, Class<TResource> valueClass, DataDecoder<Data, TResource> encoder) {
    this.keyClass = keyClass;
    this.valueClass = valueClass;
    this.encoder = encoder;
  }
}
