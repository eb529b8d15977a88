/*
 * Commands for finding and linking a reader; type picks the link kind and address picks the
 * device.
 */
package app.emv.net;

import com.melvelia.ky.org.connect.Event;

/**
 * 扫描、连接与断开读卡器，结果经 SdkCallback 返回。
 */
public interface SdkInterface {
    void startScan();

    void stopScan();

    void connect(Event.ConnectType type, String address, Event.ConnectMachine machine);

    void disconnect(Event.ConnectType type);
}
