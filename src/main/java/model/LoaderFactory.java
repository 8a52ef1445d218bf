/*
 * Interface for factories that build a single loader.
 */
package model;

// Builds a loader, taking the loaders it delegates to from the multi-factory.
public interface LoaderFactory {

    Loader build(MultiLoaderFactory multiFactory);
}
