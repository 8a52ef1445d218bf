/*
 * Interface returning a loader for a pair of model and data classes.
 */
package j;

// Gives the loader for a model class and a data class.
public interface MultiModelDataLoaderFactory {

    ModelDataLoader build(Class modelClass, Class dataClass);
}
