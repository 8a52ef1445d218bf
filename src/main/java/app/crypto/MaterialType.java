package app.crypto;

/**
 * Key material kinds; the ordinal is the number written to the wire.
 */
public enum MaterialType {
	UNKNOWN_KEYMATERIAL,
	SYMMETRIC,
	ASYMMETRIC_PRIVATE,
	ASYMMETRIC_PUBLIC,
	REMOTE
}
