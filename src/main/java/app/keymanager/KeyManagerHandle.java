/*
 * An abstract base: subclasses supply the type URL, the material type and the key factory. The
 * primitives map is passed to the constructor and kept as the same reference.
 */
package app.keymanager;

import app.crypto.MaterialType;

import java.util.Map;

/**
 * A key type's manager: its type URL, the kind of key material it makes, the factory that makes
 * keys, and the primitives it supports (keyed by primitive class).
 */
public abstract class KeyManagerHandle {
    public final Map primitives;

    public KeyManagerHandle(Map primitives) {
        this.primitives = primitives;
    }

    public abstract String getTypeUrl();

    public abstract MaterialType getKeyMaterialType();

    public abstract Object keyFactory();
}
