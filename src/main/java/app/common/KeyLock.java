/*
 * Pairs a ReentrantLock, created fresh for each instance, with a mutable int count that callers
 * update.
 */
package app.common;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// The lock of one key, with the number of threads that hold or wait for it.
public final class KeyLock {

    public final Lock lock = new ReentrantLock();
    public int interestedThreads;
}
