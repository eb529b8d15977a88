/*
 * An RxJava Flowable carrying a key fixed at construction and read through getKey.
 */
package app.emv.net;

public abstract class KeyedFlowable<K, T> extends io.reactivex.Flowable<T>
{
    final K key;

    protected KeyedFlowable(K key) {
        this.key = key;
    }

    public K getKey() {
        return this.key;
    }
}
