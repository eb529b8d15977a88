package app.emv.net;

/**
 * 日志信息上传器，由创建 {@link LogCleaner} 的一方提供。
 */
public interface LogUploader {

    /**
     * @param info JSON 格式的日志信息
     * @return 上传成功返回 true
     */
    boolean upload(String info);
}
