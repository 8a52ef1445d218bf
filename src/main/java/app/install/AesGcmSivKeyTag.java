package app.install;

// Marker that selects the InstallTracker constructor.
public final class AesGcmSivKeyTag {
}
