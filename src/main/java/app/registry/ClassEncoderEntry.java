/*
 * Immutable pairing of a data class with the DataEncoder stored for it.
 */
package app.registry;

import load.DataEncoder;

public final class ClassEncoderEntry<T> {
    public final DataEncoder<T> decoder;

    public final Class<T> type;

    public ClassEncoderEntry(Class<T> type, DataEncoder<T> decoder) {
        this.type = type;
        this.decoder = decoder;
    }
}
