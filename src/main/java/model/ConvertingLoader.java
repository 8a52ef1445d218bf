/*
 * A loader holding only a kind tag and a converter object.
 */
package model;

// Kind 0: loads a byte array model as the data the converter makes of it.
public final class ConvertingLoader implements Loader {

    public final int kind;
    public final Object converter;

    public ConvertingLoader(int kind, Object converter) {
        this.kind = kind;
        this.converter = converter;
    }
}
