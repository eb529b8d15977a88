package app.emv.net;

import org.reactivestreams.Subscriber;

/**
 * 消息订阅接口，提供订阅消息方法，通过{@link Subscriber}接收事件消息
 * @param <T> 订阅消息类型
 */
public interface Subscribable<T> {
    /**
     *
     * @param subscriber 订阅事件
     */
    void subscribe(Subscriber<? super T> subscriber);
}
