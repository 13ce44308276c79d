package o;

import java.util.ArrayList;

/**
 * Stand-in for androidx's SparseArrayCompat: values under int keys kept in ascending key order;
 * e(index) is the key at an index, g() the size.
 */
public final class l_2 {
    public final ArrayList<Integer> keys = new ArrayList<>();
    public final ArrayList<Object> values = new ArrayList<>();

    public void put(int key, Object value) {
        int index = 0;
        while (index < keys.size() && keys.get(index) < key) index++;
        if (index < keys.size() && keys.get(index) == key) {
            values.set(index, value);
        } else {
            keys.add(index, key);
            values.add(index, value);
        }
    }

    public int e(int index) {
        return keys.get(index);
    }

    public int g() {
        return keys.size();
    }
}
