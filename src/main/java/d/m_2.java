package d;

import androidx.collection.ArrayMap;

// Load options: c gives an option's value, or its default when unset.
public final class m_2 {

    public final ArrayMap values = new ArrayMap();

    public final Object c(l_2 option) {
        return values.containsKey(option) ? values.get(option) : option.defaultValue;
    }
}
