package app.engine;

import app.load.CacheKey;

// The key a load was first attempted with.
public interface OriginalKey extends CacheKey {
}
