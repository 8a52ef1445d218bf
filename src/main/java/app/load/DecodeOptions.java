package app.load;

// The options a decode or encode runs with.
public final class DecodeOptions {
}
