package keystatus;

public enum KeyStatus {
  ENABLED,
  DISABLED,
  DESTROYED
}
