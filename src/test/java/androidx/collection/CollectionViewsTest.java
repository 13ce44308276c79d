/*
 * Checks the set views that MapCollections offers over a map, using an ArrayMap of three keys as
 * the backing store, and the key iterator of SparseArrayCompat. The key view must find, iterate,
 * retain and remove through to the map and compare as an ordinary Set. The entry view must match
 * on key and value together, compare as an entry set and refuse removal.
 */
package androidx.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class CollectionViewsTest {
    private final ArrayMap<Object, Object> backing = new ArrayMap<>();

    // The collections over an ArrayMap, made the way ArrayMap makes its own.
    private MapCollections<Object, Object> map() {
        // The map is filled here, on the field, so every test starts from a=1, b=2, c=3.
        backing.put("a", 1);
        backing.put("b", 2);
        backing.put("c", 3);
        return new MapCollections<Object, Object>() {
            @Override protected int colGetSize() { return backing.size(); }
            // Offset 0 picks the key of the slot, and any other offset picks its value.
            @Override protected Object colGetEntry(int index, int offset) { return offset == 0 ? backing.keyAt(index) : backing.valueAt(index); }
            @Override protected int colIndexOfKey(Object key) { return backing.indexOfKey(key); }
            @Override protected int colIndexOfValue(Object value) { return backing.indexOfValue(value); }
            @Override protected Map<Object, Object> colGetMap() { return backing; }
            @Override protected void colPut(Object key, Object value) { backing.put(key, value); }
            @Override protected Object colSetValue(int index, Object value) { return backing.setValueAt(index, value); }
            @Override protected void colRemoveAt(int index) { backing.removeAt(index); }
            @Override protected void colClear() { backing.clear(); }
        };
    }

    @Test
    public void theKeyViewFindsIteratesAndRemovesKeys() {
        // Kind 1 gives the key view here; kind 0 below gives the entry view.
        MapCollectionsView keys = new MapCollectionsView(map(), 1);
        List<Object> order = new ArrayList<>(keys);
        // Keys come back in the backing map's slot order, which for these three single-letter keys
        // is a, b, c.
        assertEquals(List.of("a", "b", "c"), order);
        assertTrue(keys.contains("b"));
        // The first retainAll drops b and returns true, and the absent z changes nothing. The
        // second finds nothing to drop and returns false.
        assertTrue(keys.retainAll(List.of("a", "c", "z")));
        assertFalse(keys.retainAll(List.of("a", "c")));
        assertTrue(keys.remove("a"));
        assertFalse(keys.remove("a"));
        // Removals through the view reach the backing map.
        assertEquals(Map.of("c", 3), backing);
        assertEquals(Set.of("c"), keys);
        // Equal hash codes show that the view hashes like any Set of the same keys.
        assertEquals(Set.of("c").hashCode(), keys.hashCode());
    }

    @Test
    public void theEntryViewMatchesKeyAndValueAndCannotRemove() {
        MapCollectionsView entries = new MapCollectionsView(map(), 0);
        // An entry counts as contained only when both key and value match, so b with 9 is
        // rejected.
        assertTrue(entries.contains(new AbstractMap.SimpleEntry<>("b", 2)));
        assertFalse(entries.contains(new AbstractMap.SimpleEntry<>("b", 9)));
        assertEquals(Map.of("a", 1, "b", 2, "c", 3).entrySet(), entries);
        assertEquals(Map.of("a", 1, "b", 2, "c", 3).entrySet().hashCode(), entries.hashCode());
        try {
            entries.remove(new AbstractMap.SimpleEntry<>("b", 2));
            // Reaching this line means the removal went through, which the test treats as a
            // failure.
            throw new AssertionError("removed");
        } catch (UnsupportedOperationException expected) {
            // The map keeps all three entries after the refused removal.
            assertEquals(3, backing.size());
        }
    }

    @Test
    public void theSparseArrayIteratorGivesTheKeysInOrder() {
        SparseArrayCompat<String> sparse = new SparseArrayCompat<>();
        sparse.put(5, "five");
        sparse.put(1, "one");
        sparse.put(3, "three");
        SparseArrayKeyIterator keys = new SparseArrayKeyIterator(sparse);
        List<Integer> order = new ArrayList<>();
        while (keys.hasNext()) order.add(keys.nextInt());
        // Keys are inserted as 5, 1, 3 but are iterated in ascending order.
        assertEquals(List.of(1, 3, 5), order);
    }
}
