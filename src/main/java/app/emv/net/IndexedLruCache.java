/*
 * Adds a HashMap index over LruCache nodes so findNode, contains and getEntry look keys up
 * directly, and keeps that index in step on put and remove.
 */
package app.emv.net;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class IndexedLruCache<K, V> extends LruCache<K, V> {
    private HashMap<K, LruCache.Node<K, V>> cache = new HashMap<>();

    @Override
    protected LruCache.Node<K, V> findNode(K key) {
        return cache.get(key);
    }

    @Override
    public V put(@NonNull K key, @NonNull V value) {
        // An existing key keeps its old value: put returns that value and stores nothing new.
        LruCache.Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        }

        cache.put(key, createNode(key, value));
        return null;
    }

    public boolean contains(K key) {
        return cache.containsKey(key);
    }

    @Override
    public V remove(@NonNull K key) {
        V result = super.remove(key);

        // Dropped after super.remove, so any findNode call made there still finds the node.
        cache.remove(key);

        return result;
    }

    public Map.Entry<K, V> getEntry(K key) {
        if (contains(key)) {
            return cache.get(key).entry;
        }

        return null;
    }
}
