/*
 * Global, mutable BLE settings shared as static defaults.
 */
package app.emv.net;

/**
 * BLE 参数：每包字节数，扫描时长和连接超时（毫秒）。
 */
public class BleConfig {
    public static int packetSize = 20;
    public static int scanDuration = 10000;
    public static int connectTimeout = 10000;
}
