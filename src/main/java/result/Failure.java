/*
 * Wraps a thrown exception as a value so it can sit where ordinary results are stored. Equality
 * compares the wrapped causes, and hashing and printing delegate to the cause.
 */
package result;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable cause;

    public Failure(Throwable th) {
        // Rejecting a null cause up front lets hashCode call cause.hashCode() without a check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(th, "exception");
        this.cause = th;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Failure) && kotlin.jvm.internal.Intrinsics.areEqual(this.cause, ((Failure) obj).cause);
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.cause + ')';
    }
}
