/*
 * Checks IndexedLruCache's put and remove behaviour on two keys.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IndexedLruCacheTest {

    @Test
    public void putKeepsTheFirstValueAndRemoveDropsTheKey() {
        IndexedLruCache<String, Integer> cache = new IndexedLruCache<>();
        assertNull(cache.put("a", 1));
        cache.put("b", 2);
        // A second put of a key already present keeps the first value and returns it, so put acts
        // like putIfAbsent.
        assertEquals(Integer.valueOf(1), cache.put("a", 9));
        assertEquals(Integer.valueOf(1), cache.getEntry("a").getValue());

        assertEquals(Integer.valueOf(1), cache.remove("a"));
        assertFalse(cache.contains("a"));
        assertNull(cache.getEntry("a"));
        // Removing an absent key gives null. Removing b afterwards shows that removing a left b
        // untouched.
        assertNull(cache.remove("a"));
        assertEquals(Integer.valueOf(2), cache.remove("b"));
    }
}
