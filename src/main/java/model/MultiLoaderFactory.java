/*
 * Interface returning the loader for a pair of model and data classes.
 */
package model;

// Gives the loader for a model class and a data class.
public interface MultiLoaderFactory {

    Loader build(Class modelClass, Class dataClass);
}
