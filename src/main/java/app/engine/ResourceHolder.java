/*
 * A single accessor that returns the held resource as a plain Object.
 */
package app.engine;

// Holds a decoded resource.
public interface ResourceHolder {

    Object get();
}
