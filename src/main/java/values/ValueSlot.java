/*
 * An immutable holder for a single int, kind, set at construction.
 */
package values;

public final class ValueSlot {
    public final int kind;

    public ValueSlot(int kind) {
        this.kind = kind;
    }
}
