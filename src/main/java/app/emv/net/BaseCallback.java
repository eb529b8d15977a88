package app.emv.net;

/**
 * 回调接口的共同父接口。
 */
public interface BaseCallback {
}
