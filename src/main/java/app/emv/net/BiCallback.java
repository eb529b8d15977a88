/*
 * Callback that receives two typed arguments; it is a kind of BaseCallback.
 */
package app.emv.net;

public interface BiCallback<T1, T2> extends BaseCallback {
    void call(T1 obj, T2 obj2);
}
