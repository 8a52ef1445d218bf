/*
 * A loader that stores only its kind tag.
 */
package model;

// Kind 0: the model is its own data.
public final class PassThroughLoader implements Loader {

    public final int kind;

    public PassThroughLoader(int kind) {
        this.kind = kind;
    }
}
