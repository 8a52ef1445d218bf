/*
 * Returns the stored exception when a value is a Failure, and null for any other value, including
 * null.
 */
package result;

import java.io.Serializable;

public abstract class Result implements Serializable {
    public static final Throwable exceptionOrNull(Object obj) {
        return obj instanceof Failure ? ((Failure) obj).cause : null;
    }
}
