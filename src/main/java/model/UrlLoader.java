/*
 * A loader that only holds the loader it delegates to.
 */
package model;

// Loads a URL through the RemoteUrl loader.
public final class UrlLoader implements Loader {

    public final Loader delegate;

    public UrlLoader(Loader delegate) {
        this.delegate = delegate;
    }
}
