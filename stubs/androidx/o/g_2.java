package o;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stand-in for androidx's MapCollections.ArrayIterator: the keys (which 0) or values (which 1) of
 * an a_2 in index order; remove takes out the entry last returned.
 */
public final class g_2 implements Iterator<Object> {
    public final a_2 map;
    public final int which;
    public int index;

    public g_2(a_2 map, int which) {
        this.map = map;
        this.which = which;
    }

    @Override
    public boolean hasNext() {
        return index < map.d();
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        return map.b(index++, which);
    }

    @Override
    public void remove() {
        if (index == 0) throw new IllegalStateException();
        map.h(--index);
    }
}
