/*
 * An enum without constants, so no instance of it can exist.
 */
package keystatus;

public enum KeyStatus {
}
