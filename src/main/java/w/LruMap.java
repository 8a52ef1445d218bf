/*
 * Both methods are synchronized on the instance because get also reorders this access-ordered map.
 * put evicts from the least recently used end until at most maxSize entries remain.
 */
package w;

import java.util.Iterator;
import java.util.LinkedHashMap;

// A least recently used cache holding at most maxSize entries.
public final class LruMap {

    /**
     * The final true orders iteration by access, so get moves a key to the end and the first entry
     * is the least recently used.
     */
    public final LinkedHashMap entries = new LinkedHashMap(100, 0.75f, true);
    public final long maxSize;

    public LruMap(long maxSize) {
        this.maxSize = maxSize;
    }

    public final synchronized Object get(Object key) {
        return entries.get(key);
    }

    public final synchronized void put(Object key, Object value) {
        entries.put(key, value);
        Iterator it = entries.entrySet().iterator();
        while (entries.size() > maxSize) {
            it.next();
            // With a maxSize of 0, even the entry that was just put is removed.
            it.remove();
        }
    }
}
