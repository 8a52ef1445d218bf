/*
 * A doubly linked node: prev and next start at the node itself, forming a one-element ring until
 * it is linked in. values starts null.
 */
package app.pool;

import java.util.ArrayList;

// An entry of the grouped LRU list: the values stored under one key. A new entry links to itself.
public final class GroupedEntry {

    public final Object key;
    public ArrayList values;
    public GroupedEntry prev;
    public GroupedEntry next;

    public GroupedEntry(Object key) {
        this.key = key;
        prev = this;
        next = this;
    }
}
