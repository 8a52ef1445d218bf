/*
 * Holds two nullable values as an immutable, serializable pair with value equality and a "(first,
 * second)" text form.
 */
package result;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // Equal only to another Pair whose first and second both match under Intrinsics.areEqual.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.first, pair.first) && kotlin.jvm.internal.Intrinsics.areEqual(this.second, pair.second);
    }

    @Override
    public final int hashCode() {
        // Example: first "a" (hash 97) and second null give 97 * 31 + 0 = 3007. Nulls hash as 0,
        // consistent with equals treating two nulls as equal.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
