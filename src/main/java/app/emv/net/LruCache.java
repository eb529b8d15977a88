/*
 * A linked list of key-value nodes in insertion order, with head and tail pointers. findNode walks
 * the list, put appends only keys not already present, and remove unlinks a node. Every lookup
 * costs one pass over the list.
 */
package app.emv.net;

import java.util.AbstractMap;
import java.util.Map;

/**
 * 键值表，节点按加入的先后串成双向链表；{@link IndexedLruCache} 为其加上按键的索引。
 */
public class LruCache<K, V> {

    static class Node<K, V> {
        final Map.Entry<K, V> entry;
        /**
         * The value is held both here and in entry; put and remove read this field.
         */
        final V value;
        Node<K, V> previous;
        Node<K, V> next;

        Node(K key, V value) {
            this.entry = new AbstractMap.SimpleImmutableEntry<K, V>(key, value);
            this.value = value;
        }
    }

    private Node<K, V> head;
    private Node<K, V> tail;

    /**
     * 从表头起逐个比较键
     */
    protected Node<K, V> findNode(K key) {
        for (Node<K, V> node = head; node != null; node = node.next) {
            // Stored keys must be non-null, because equals is called on the stored key.
            if (node.entry.getKey().equals(key)) {
                return node;
            }
        }
        return null;
    }

    /**
     * 在表尾加入新节点
     */
    protected Node<K, V> createNode(K key, V value) {
        Node<K, V> node = new Node<K, V>(key, value);
        if (tail == null) {
            head = node;
        } else {
            tail.next = node;
            node.previous = tail;
        }
        tail = node;
        return node;
    }

    /**
     * 键已存在时保留原值并返回它，否则加入并返回 null
     */
    public V put(K key, V value) {
        Node<K, V> node = findNode(key);
        if (node != null) {
            // put("a", 1) followed by put("a", 2) returns 1 and leaves 1 stored; the node's
            // position does not change.
            return node.value;
        }
        createNode(key, value);
        return null;
    }

    /**
     * 移除键并返回其值，键不存在时返回 null
     */
    public V remove(K key) {
        Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        // The two ends are patched separately, so removing the only node leaves both head and tail
        // null.
        if (node.previous == null) {
            head = node.next;
        } else {
            node.previous.next = node.next;
        }
        if (node.next == null) {
            tail = node.previous;
        } else {
            node.next.previous = node.previous;
        }
        return node.value;
    }
}
