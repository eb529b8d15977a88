/*
 * describe joins a directory and a file name and appends the byte count. A missing file reports 0
 * bytes, as File.length does.
 */
package app.emv.net;

import java.io.File;

/**
 * 日志文件的描述，供 {@link LogCleaner} 上报。
 */
public final class LogFileNames {

    private LogFileNames() {
    }

    /**
     * 日志文件的完整路径和字节数，如 "/data/log/20240101.log 1024"。
     */
    public static String describe(String logDirPath, String fileName) {
        File file = new File(logDirPath, fileName);
        return file.getPath() + " " + file.length();
    }
}
