package o;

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
    private static a_2 map() {
        a_2 map = new a_2();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        return map;
    }

    @Test
    public void theKeyViewFindsIteratesAndRemovesKeys() {
        a_2 map = map();
        h keys = new h(map, 1);
        List<Object> order = new ArrayList<>(keys);
        assertEquals(List.of("a", "b", "c"), order);
        assertTrue(keys.contains("b"));
        assertTrue(keys.retainAll(List.of("a", "c", "z")));
        assertFalse(keys.retainAll(List.of("a", "c")));
        assertTrue(keys.remove("a"));
        assertFalse(keys.remove("a"));
        assertEquals(Map.of("c", 3), map);
        assertEquals(Set.of("c"), keys);
        assertEquals(Set.of("c").hashCode(), keys.hashCode());
    }

    @Test
    public void theEntryViewMatchesKeyAndValueAndCannotRemove() {
        a_2 map = map();
        h entries = new h(map, 0);
        assertTrue(entries.contains(new AbstractMap.SimpleEntry<>("b", 2)));
        assertFalse(entries.contains(new AbstractMap.SimpleEntry<>("b", 9)));
        assertEquals(Map.of("a", 1, "b", 2, "c", 3).entrySet(), entries);
        assertEquals(Map.of("a", 1, "b", 2, "c", 3).entrySet().hashCode(), entries.hashCode());
        try {
            entries.remove(new AbstractMap.SimpleEntry<>("b", 2));
            throw new AssertionError("removed");
        } catch (UnsupportedOperationException expected) {
            assertEquals(3, map.size());
        }
    }

    @Test
    public void theSparseArrayIteratorGivesTheKeysInOrder() {
        l_2 sparse = new l_2();
        sparse.put(5, "five");
        sparse.put(1, "one");
        sparse.put(3, "three");
        m_2 keys = new m_2(sparse);
        List<Integer> order = new ArrayList<>();
        while (keys.hasNext()) order.add(keys.nextInt());
        assertEquals(List.of(1, 3, 5), order);
    }
}
