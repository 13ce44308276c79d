package o;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Stand-in for androidx's MapCollections.MapIterator: walks the entries of an a_2 in index order
 * and is itself the entry last returned.
 */
public final class i_2 implements Iterator<Map.Entry<Object, Object>>, Map.Entry<Object, Object> {
    public final a_2 map;
    public int index = -1;

    public i_2(a_2 map) {
        this.map = map;
    }

    @Override
    public boolean hasNext() {
        return index + 1 < map.d();
    }

    @Override
    public Map.Entry<Object, Object> next() {
        if (!hasNext()) throw new NoSuchElementException();
        index++;
        return this;
    }

    @Override
    public void remove() {
        map.h(index--);
    }

    @Override
    public Object getKey() {
        return map.b(index, 0);
    }

    @Override
    public Object getValue() {
        return map.b(index, 1);
    }

    @Override
    public Object setValue(Object value) {
        return map.values.set(index, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Map.Entry && Objects.equals(getKey(), ((Map.Entry<?, ?>) other).getKey())
                && Objects.equals(getValue(), ((Map.Entry<?, ?>) other).getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
    }
}
