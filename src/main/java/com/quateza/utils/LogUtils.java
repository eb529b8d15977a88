/*
 * Keeps one log-setting object with chainable switches for console output and file saving. Both
 * switches start off until they are set. Each call to init replaces the earlier instance, so
 * switches set on the old one are lost.
 */
package com.quateza.utils;

import android.content.Context;

import java.io.File;

/**
 * 日志设置：init(app, dir) 给出唯一的设置，链式设置是否输出、是否写入文件。
 * The log folder is dir under the app's own files folder.
 */
public class LogUtils {

    private static LogUtils instance;

    private final File logDir;
    private boolean enabled;
    private boolean saveToFile;

    private LogUtils(File logDir) {
        this.logDir = logDir;
    }

    public static LogUtils init(Context context, String dir) {
        // getFilesDir is app-private storage. The log folder is only named here; nothing creates
        // it.
        instance = new LogUtils(new File(context.getFilesDir(), dir));
        return instance;
    }

    public LogUtils setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public LogUtils setSaveToFile(boolean saveToFile) {
        this.saveToFile = saveToFile;
        return this;
    }
}
