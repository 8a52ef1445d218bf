/*
 * Builds one loader, getting delegate loaders from the given multi-factory.
 */
package j;

// A model loader factory.
public interface ModelDataLoaderFactory {

    ModelDataLoader build(MultiModelDataLoaderFactory multiFactory);
}
