/*
 * A single-constant enum, so INSTANCE is its only object.
 */
package app.keystore;

public enum KeystoreGuard {
    INSTANCE
}
