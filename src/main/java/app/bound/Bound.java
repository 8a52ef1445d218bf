/*
 * An immutable holder of a single int, fixed at construction.
 */
package app.bound;

/**
 * One end of a range.
 */
public final class Bound {
    public final int value;

    public Bound(int value) {
        this.value = value;
    }
}
