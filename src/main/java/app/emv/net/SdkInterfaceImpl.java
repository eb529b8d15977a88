/*
 * Turns SDK calls into events on the default EventBus, and turns the bus's found, connected and
 * disconnected events back into SdkCallback calls. The static current field holds the one instance
 * registered on the bus, so only one callback receives events at a time. Every callback call is
 * moved to the main looper through Handler.post.
 */
package app.emv.net;

import android.os.Handler;
import android.os.Looper;

import com.melvelia.ky.org.connect.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 扫描与连接经默认 EventBus 交给 BluetoothHub，发现设备、连上、断开在主线程转给 SdkCallback（页面在回调里改界面）。
 */
public class SdkInterfaceImpl implements SdkInterface {
    /**
     * Only this instance is registered on the bus, and setCallback moves the registration between
     * instances.
     */
    private static SdkInterfaceImpl current;
    private SdkCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * With a callback this instance receives the events, in place of the one InterfaceFactory made
     * before; a null callback stops them.
     */
    public void setCallback(SdkCallback callback) {
        this.callback = callback;
        EventBus bus = EventBus.getDefault();
        // Calling again with another callback on the registered instance only swaps the field,
        // which avoids registering twice; EventBus rejects a second registration.
        if (callback != null && current != this) {
            if (current != null) {
                bus.unregister(current);
            }
            bus.register(this);
            current = this;
        } else if (callback == null && current == this) {
            bus.unregister(this);
            current = null;
        }
    }

    @Override
    public void startScan() {
        // Posting does not require this instance to be registered; whatever listens on the default
        // bus handles the request.
        EventBus.getDefault().post(new Event.StartScan());
    }

    @Override
    public void stopScan() {
        EventBus.getDefault().post(new Event.StopScan());
    }

    @Override
    public void connect(Event.ConnectType type, String address, Event.ConnectMachine machine) {
        EventBus.getDefault().post(new Event.ConnectRequest(address, type, machine));
    }

    @Override
    public void disconnect(Event.ConnectType type) {
        EventBus.getDefault().post(new Event.Disconnect(type));
    }

    @Subscribe
    public void onDeviceFound(Event.DeviceFound event) {
        main.post(() -> {
            // The callback is read when the runnable runs, not when it is posted, so a callback
            // cleared in between is skipped.
            SdkCallback cb = callback;
            if (cb != null) {
                cb.onDeviceFound(event.getDevice());
            }
        });
    }

    @Subscribe
    public void onConnected(Event.Connected event) {
        main.post(callback::onDeviceConnected);
    }

    @Subscribe
    public void onDisconnected(Event.Disconnected event) {
        main.post(callback::onDeviceDisconnected);
    }
}
