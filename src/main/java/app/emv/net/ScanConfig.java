/*
 * Holds one shared, mutable scan length, ten seconds until it is changed.
 */
package app.emv.net;

/**
 * 经典蓝牙扫描时长（毫秒），scanForDuration 传入正数时改写。
 */
public class ScanConfig {
    public static int scanDuration = 10000;
}
