/*
 * A one-value enum; UNKNOWN_KEYMATERIAL is the only constant.
 */
package app.crypto;

// The kind of key material a key manager makes.
public enum MaterialType {
	UNKNOWN_KEYMATERIAL
}
