/*
 * get takes an array class and a minimum size and returns an Object for the caller to cast.
 */
package app.pool;

// Lends out arrays of at least the given size.
public interface ByteArrayPool {

    Object get(Class arrayClass, int size);
}
