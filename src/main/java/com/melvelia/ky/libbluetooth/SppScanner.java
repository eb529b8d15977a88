/*
 * Runs classic Bluetooth discovery and forwards each named device it finds as an Event.DeviceFound
 * on the default EventBus. start() registers the ACTION_FOUND receiver on the given Context and
 * begins discovery, while startDiscovery() alone only restarts a scan. The public static started
 * flag is set by the caller, never here. Because stop() unregisters only when started is true,
 * start() and stop() must be paired through that flag.
 */
package com.melvelia.ky.libbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvelia.ky.org.connect.Event;

import org.greenrobot.eventbus.EventBus;

import app.emv.net.EmvLog;

public class SppScanner {

    private Context context;
    public static boolean started = false;
    private BluetoothAdapter adapter;

    public SppScanner(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(discoveryReceiver, filter);
        startDiscovery();
    }

    public void startDiscovery() {
        // A scan that is already running is cancelled first, so every call begins a fresh
        // discovery.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }

        adapter.startDiscovery();
    }

    public void stop() {
        // Android throws when unregistering a receiver that was never registered, so the flag
        // guards that call.
        if (started) {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }

            context.unregisterReceiver(discoveryReceiver);
        }
    }

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EmvLog.debugWithTag("BTDiscoveryReceiver--->", intent.getAction(), new Object[0]);
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Devices without a name are dropped and never reach subscribers.
                if (device != null && device.getName() != null) {
                    EventBus.getDefault().post(new Event.DeviceFound(device));
                }
            }
        }
    };
}
