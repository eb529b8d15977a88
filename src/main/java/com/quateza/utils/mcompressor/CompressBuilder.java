/*
 * Fluent builder that holds compression settings and passes them to
 * BitmapCompressor.compressWhenOversized. Its defaults are 960x540 bounds, JPEG, quality 100, a
 * 1024 KB limit and the public Pictures directory. compress() turns sourcePath into a File and
 * writes to destDir plus the source's own file name. Only format, size limit, quality, destination
 * directory and source can be set, so the width and height bounds always keep their defaults.
 */
package com.quateza.utils.mcompressor;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class CompressBuilder {
    private Bitmap.CompressFormat format;
    private int maxWidth;//默认宽度
    private int maxHeight;//默认高度
    private int quality;//默认质量
    private int maxSize;//压缩到的最大大小
    private CompressUnit unit;//单位
    private String sourcePath;//源文件
    private String destDir;//输出目录

    {
        maxWidth = 960;
        maxHeight = 540;
        format = Bitmap.CompressFormat.JPEG;
        quality = 100;
        maxSize = 1024;
        unit = CompressUnit.KB;
        // Resolved in the instance initializer, so each new builder queries Environment;
        // setDestDir replaces the value.
        destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath();
    }

    public static CompressBuilder create() {
        return new CompressBuilder();
    }

    private File compressPath(String path) {
        return compressFile(new File(path));
    }

    public CompressBuilder setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public CompressBuilder setMaxSize(int maxSize, CompressUnit unit) {
        this.maxSize = maxSize;
        this.unit = unit;
        return this;
    }

    public CompressBuilder setDestDir(String destDir) {
        this.destDir = destDir;
        return this;
    }

    public CompressBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public CompressBuilder setSourcePath(String srcPath) {
        this.sourcePath = srcPath;
        return this;
    }

    /**
     * setSourcePath must be called first: sourcePath starts as null, and new File(null) throws a
     * NullPointerException.
     */
    public File compress() {
        return compressPath(sourcePath);
    }

    private File compressFile(File photoFile) {
        return compressInto(photoFile, photoFile.getName());
    }


    private File compressInto(File srcFile, String toName) {
        // The output keeps the source's file name, so if destDir is the source's own directory,
        // the destination path equals the source path.
        return BitmapCompressor.compressWhenOversized(srcFile, maxWidth, maxHeight, format, quality, maxSize, unit, destDir + File.separator + toName);
    }
}
