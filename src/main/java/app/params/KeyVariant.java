/*
 * An enum with one constant, DEFAULT, which KeyParameters holds as its variant.
 */
package app.params;

public enum KeyVariant {
    DEFAULT
}
