/*
 * Tests releaseLock on a per-key lock. Each release lowers the lock's interested-thread count. The
 * last release unlocks the lock, removes it from the map and offers it to an idle pool, and the
 * pool keeps at most ten locks. A release on a lock that no thread holds is refused. Each test
 * plants a KeyLock directly in the store's map through held, calls releaseLock, and then inspects
 * that map and the HistoryStore queue.
 */
package org.dratelin.store;

import static org.junit.Assert.*;

import app.common.KeyLock;
import app.install.FavoriteStore;
import app.install.HistoryStore;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import org.junit.Test;

/** FavoriteStore.releaseLock, the per-key lock count and the pool of idle locks. */
@SuppressWarnings("unchecked")
public class KeyLockTest {

    /**
     * Locks once per interested thread so the hold count matches interestedThreads; with zero
     * threads the lock stays free, which the refusal test relies on.
     */
    private static KeyLock held(FavoriteStore locks, String key, int threads) {
        KeyLock lock = new KeyLock();
        for (int i = 0; i < threads; i++) lock.lock.lock();
        lock.interestedThreads = threads;
        ((Map<String, KeyLock>) locks.prefs).put(key, lock);
        return lock;
    }

    @Test
    public void lastReleaseUnlocksAndPoolsTheLock() throws Exception {
        FavoriteStore locks = new FavoriteStore(7, null);
        KeyLock lock = held(locks, "k", 2);
        locks.releaseLock("k");
        assertSame(lock, ((Map<String, KeyLock>) locks.prefs).get("k"));
        assertTrue(((ReentrantLock) lock.lock).isHeldByCurrentThread());
        // The second release takes the count from 2 to 0, so the lock is unlocked, dropped from
        // the map and pooled.
        locks.releaseLock("k");
        assertFalse(((ReentrantLock) lock.lock).isLocked());
        assertFalse(((Map<String, KeyLock>) locks.prefs).containsKey("k"));
        assertSame(lock, ((ArrayDeque<Object>) ((HistoryStore) locks.store).queue).peek());
    }

    @Test
    public void releaseRefusesALockNotHeldAndKeepsAtMostTenIdle() throws Exception {
        FavoriteStore locks = new FavoriteStore(7, null);
        held(locks, "free", 0);
        assertEquals("Cannot release a lock that is not held, safeKey: free, interestedThreads: 0",
                assertThrows(IllegalStateException.class, () -> locks.releaseLock("free")).getMessage());
        // A key never planted has no map entry, so the release fails with NullPointerException
        // instead of the state message.
        assertThrows(NullPointerException.class, () -> locks.releaseLock("unknown"));
        ArrayDeque<Object> idle = (ArrayDeque<Object>) ((HistoryStore) locks.store).queue;
        // With ten idle locks already queued, the released lock is discarded rather than pooled.
        for (int i = 0; i < 10; i++) idle.offer(new KeyLock());
        KeyLock lock = held(locks, "k", 1);
        locks.releaseLock("k");
        assertEquals(10, idle.size());
        assertFalse(idle.contains(lock));
    }
}
