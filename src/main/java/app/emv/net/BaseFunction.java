package app.emv.net;

/**
 * 函数接口的共同父接口。
 */
public interface BaseFunction {
}
