package engine;

// A resource lent out of a pool.
public final class PooledResource {
}
