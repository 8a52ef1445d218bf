/*
 * A single-method contract: create returns a new Object and takes no arguments.
 */
package pool;

// Makes new instances for a pool.
public interface InstanceFactory {

    Object create();
}
