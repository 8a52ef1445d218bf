package engine;

// Writes one entry of the disk cache.
public interface CacheWriter {
}
