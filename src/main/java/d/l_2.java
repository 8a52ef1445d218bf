package d;

// A load option: its key and the value used when the options don't set it.
public final class l_2 {

    public final Object defaultValue;
    public final String key;

    public l_2(Object defaultValue, String key) {
        this.defaultValue = defaultValue;
        this.key = key;
    }

    public static l_2 a(Object defaultValue, String key) {
        return new l_2(defaultValue, key);
    }
}
