/*
 * A ResourceHolder whose get returns value unchanged. kind is stored alongside value, and get does
 * not consult it.
 */
package app.bitmap;

import app.engine.ResourceHolder;

// A decoded value as a resource; kind 2 holds an AnimatedImageDrawable.
public final class ResourceWrapper implements ResourceHolder {

    public final int kind;
    public final Object value;

    public ResourceWrapper(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
