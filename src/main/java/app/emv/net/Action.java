package app.emv.net;

import rx.functions.Action0;

/**
 * 无参回调，即 RxJava 的 {@link Action0}。
 */
public interface Action extends Action0 {
}
