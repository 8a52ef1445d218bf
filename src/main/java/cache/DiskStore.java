/*
 * Stores one entry per CacheKey: put takes a CacheWriter for a key, and get returns a File for a
 * key.
 */
package cache;

import app.load.CacheKey;

import engine.CacheWriter;

import java.io.File;

// The disk cache: a file per key.
public interface DiskStore {

    void put(CacheKey key, CacheWriter writer);

    File get(CacheKey key);
}
