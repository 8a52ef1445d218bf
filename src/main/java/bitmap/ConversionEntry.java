/*
 * An immutable pair of source and target classes. equals is not overridden, so two entries with
 * the same classes are still distinct.
 */
package bitmap;

// A conversion from one resource class to another.
public final class ConversionEntry {

    public final Class fromClass;
    public final Class toClass;

    public ConversionEntry(Class fromClass, Class toClass) {
        this.fromClass = fromClass;
        this.toClass = toClass;
    }
}
