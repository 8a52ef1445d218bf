/*
 * A single instance with a private constructor whose entrySet is the shared EmptySet, so every
 * inherited read method sees zero entries.
 */
package app.collections;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Set;

/**
 * The shared read-only empty map.
 */
public final class EmptyMap extends AbstractMap implements Serializable {
    public static final EmptyMap INSTANCE = new EmptyMap();

    private EmptyMap() {
    }

    @Override
    public Set entrySet() {
        return EmptySet.INSTANCE;
    }
}
