/*
 * Computes a value on first request by running the supplied producer, then returns the stored
 * value on every later call. Reads check the volatile field without locking and take the lock only
 * while the value is unset. A second check inside the lock makes concurrent first callers run the
 * producer once.
 */
package result;

import function.Producer;

import java.io.Serializable;

public final class SynchronizedLazy implements Lazy, Serializable {
    public Producer initializer;
    /**
     * Volatile so the unlocked fast path sees a fully published value; UninitializedValue.INSTANCE
     * marks "not computed yet".
     */
    public volatile Object value;
    public final Object lock;

    public SynchronizedLazy(Producer initializer) {
        this.initializer = initializer;
        this.value = com.google.android.material.datepicker.UninitializedValue.INSTANCE;
        // The lock is the instance itself, so outside code synchronizing on this object contends
        // with initialization.
        this.lock = this;
    }

    @Override
    public final Object getValue() {
        Object obj;
        Object obj2 = this.value;
        com.google.android.material.datepicker.UninitializedValue uninitialized = com.google.android.material.datepicker.UninitializedValue.INSTANCE;
        if (obj2 != uninitialized) {
            return obj2;
        }
        synchronized (this.lock) {
            obj = this.value;
            // The value is checked again under the lock because another thread may have finished
            // initializing between the first read and entering the block.
            if (obj == uninitialized) {
                Producer producer = this.initializer;
                kotlin.jvm.internal.Intrinsics.checkNotNull(producer);
                // If invoke throws, value stays unset and initializer is kept, so a later call
                // retries.
                obj = producer.invoke();
                this.value = obj;
                // Dropping the producer after use lets whatever it references be collected, and it
                // is only read while the value is unset.
                this.initializer = null;
            }
        }
        return obj;
    }

    @Override
    public final String toString() {
        // Reading the field directly means printing an unset instance does not trigger the
        // producer.
        return this.value != com.google.android.material.datepicker.UninitializedValue.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
