/*
 * A loader holding its delegate and a kind tag that picks how the model is adapted.
 */
package model;

// Kind 0: a string model, as a Uri, through the Uri loader. Kind 1: an http or https Uri, as a
// RemoteUrl, through the RemoteUrl loader.
public final class WrappingLoader implements Loader {

    public final Loader delegate;
    public final int kind;

    public WrappingLoader(Loader delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }
}
