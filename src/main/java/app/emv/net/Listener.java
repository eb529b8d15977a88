package app.emv.net;

import rx.functions.Action1;

/**
 * 单参回调，即 RxJava 的 {@link Action1}。
 */
public interface Listener<T> extends Action1<T> {
}
