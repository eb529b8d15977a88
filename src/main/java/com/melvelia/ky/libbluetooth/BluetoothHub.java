/*
 * Process-wide singleton that turns EventBus requests into scanner and connection calls. StartScan
 * and StopScan drive an SppScanner, and Connect and Disconnect events of SPP type drive a shared
 * BluetoothConnection. init() must run first, because it stores the Context the scanner needs,
 * registers the instance on the bus and creates the connection. release() only unregisters and
 * leaves the connection and scanner in place.
 */
package com.melvelia.ky.libbluetooth;

import android.content.Context;

import com.melvelia.ky.org.connect.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BluetoothHub {

    private Context context;
    private SppScanner scanner;

    private static Event eventSink = new Event();
    private static BluetoothHub instance = new BluetoothHub();
    private static BluetoothConnection connection;

    public static BluetoothHub getInstance() {
        return instance;
    }

    // region event subscriptions

    @Subscribe
    public void onScan(Event.StartScan event) {
        if (scanner == null) {
            // Created lazily on the first StartScan, using the Context saved by init().
            scanner = new SppScanner(context);
        }

        // The static flag makes the first StartScan register the receiver and start discovery,
        // while later ones only restart discovery, so the receiver is never registered twice.
        if (!SppScanner.started) {
            scanner.start();
            SppScanner.started = true;
        } else {
            scanner.startDiscovery();
        }
    }

    @Subscribe
    public void onStopScan(Event.StopScan event) {
        scanner.stop();
        // Reset because stop() unregisters the receiver, so the next StartScan must register it
        // again.
        SppScanner.started = false;
    }

    public void sendBytes(byte[] buffer) {
        connection.write(buffer);
    }

    @Subscribe
    public void onConnect(Event.Connect event) {
        if (event.getConnectType() == Event.ConnectType.SPP) {
            // Always asks for secure, which in BluetoothConnection only affects the thread name;
            // other connect types are ignored.
            connection.connect(event.getAddress(), true);
        }
    }

    @Subscribe
    public void onDisconnect(Event.Disconnect event) {
        if (event.getConnectType() == Event.ConnectType.SPP) {
            // Uses stop() rather than disconnect(), so the read loop ends and DeviceDisConnected
            // is posted.
            connection.stop();
        }
    }

    // endregion

    public void init(Context context) {
        this.context = context;

        // The check lets init() run repeatedly, because EventBus throws when the same subscriber
        // is registered twice.
        if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().register(instance);
        }

        if (connection == null) {
            connection = new BluetoothConnection();
        }
    }

    public void release() {
        if (EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().unregister(instance);
        }

        if (EventBus.getDefault().isRegistered(eventSink)) {
            EventBus.getDefault().unregister(eventSink);
        }
    }
}
