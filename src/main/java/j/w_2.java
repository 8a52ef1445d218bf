package j;

import java.util.ArrayDeque;

// A model cache key; instances are taken from and given back to the queue d.
public final class w_2 {

    public static final ArrayDeque d = new ArrayDeque(0);

    public Object model;

    public static w_2 a(Object model) {
        w_2 key;
        synchronized (d) {
            key = (w_2) d.poll();
        }
        if (key == null) {
            key = new w_2();
        }
        key.model = model;
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof w_2 && model.equals(((w_2) o).model);
    }

    @Override
    public int hashCode() {
        return model.hashCode();
    }
}
