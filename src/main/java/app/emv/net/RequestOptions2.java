package app.emv.net;

/**
 * RequestExecutor 中请求的选项类型。
 */
public class RequestOptions2 {
}
