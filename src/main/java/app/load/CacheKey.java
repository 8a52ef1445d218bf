package app.load;

// Names a piece of data for the caches.
public interface CacheKey {
}
