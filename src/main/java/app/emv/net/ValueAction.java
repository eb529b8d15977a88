package app.emv.net;

/**
 * 同 {@link Listener}。
 */
public interface ValueAction<T> extends Listener<T> {
}
