package o;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for androidx's ArrayMap with its MapCollections: keys and values kept in two parallel
 * lists in insertion order and reached by index; h views its entries (mode 0) and keys (mode 1).
 */
public class a_2 extends AbstractMap<Object, Object> {
    public final ArrayList<Object> keys = new ArrayList<>();
    public final ArrayList<Object> values = new ArrayList<>();

    /** Removes every entry. */
    public final void a() {
        keys.clear();
        values.clear();
    }

    /** The key (which 0) or value (which 1) at an index. */
    public final Object b(int index, int which) {
        return which == 0 ? keys.get(index) : values.get(index);
    }

    /** This map, as a java.util.Map. */
    public final Map<Object, Object> c() {
        return this;
    }

    /** The number of entries. */
    public final int d() {
        return keys.size();
    }

    /** The index of a key, or -1. */
    public final int e(Object key) {
        return keys.indexOf(key);
    }

    /** Puts a value under a key. */
    public final void g(Object key, Object value) {
        put(key, value);
    }

    /** Removes the entry at an index. */
    public final void h(int index) {
        keys.remove(index);
        values.remove(index);
    }

    /** Set equality: the same size and every element of the other set contained in this one. */
    public static boolean j(Set<?> set, Object other) {
        if (set == other) return true;
        if (!(other instanceof Set)) return false;
        Set<?> that = (Set<?>) other;
        return set.size() == that.size() && set.containsAll(that);
    }

    /** The keys (which 0) or values (which 1) copied into dest, or into a new array if it is too small. */
    public final Object[] k(Object[] dest, int which) {
        return (which == 0 ? keys : values).toArray(dest);
    }

    @Override
    public final Object put(Object key, Object value) {
        int index = e(key);
        if (index >= 0) return values.set(index, value);
        keys.add(key);
        values.add(value);
        return null;
    }

    @Override
    public final Object remove(Object key) {
        int index = e(key);
        if (index < 0) return null;
        Object old = values.get(index);
        h(index);
        return old;
    }

    @Override
    public final Set<Map.Entry<Object, Object>> entrySet() {
        return (Set<Map.Entry<Object, Object>>) (Set<?>) new h(this, 0);
    }

    @Override
    public final Set<Object> keySet() {
        return new h(this, 1);
    }
}
