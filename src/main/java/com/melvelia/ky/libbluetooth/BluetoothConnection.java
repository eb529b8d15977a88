/*
 * Manages one outgoing Bluetooth RFCOMM link and reports its life cycle on the default EventBus.
 * connect() starts a ConnectThread that blocks in socket.connect(). On success that thread calls
 * connected(), which hands the socket to a ConnectedThread that reads incoming bytes and posts
 * each chunk as a Packet. Every state change goes through setState(), which posts Connecting,
 * OutputStreamReady plus Connected, or a DeviceDisConnected error. The inputStream and
 * outputStream fields are filled by the ConnectedThread constructor and cleared on STATE_NONE. The
 * static stopped flag ends the read loop and is cleared only by connected().
 */
package com.melvelia.ky.libbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.melvelia.ky.org.connect.Event;
import com.melvelia.ky.org.connect.EventWrite;
import com.melvelia.ky.org.scf4a.event.Packet;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * This class does all the work for setting up and managing Bluetooth
 * connections with other devices. It has a thread for connecting with
 * a device, and a thread for performing data transmissions when connected.
 */
public class BluetoothConnection {
    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 2;  // now connected to a remote device

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int BUFFER_SIZE = 256; // buffer length

    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private final BluetoothAdapter adapter;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state;
    private BluetoothDevice device;
    /**
     * Static, so one flag is shared by every instance; stop() and a failed read set it, and only
     * connected() clears it again.
     */
    private static boolean stopped = false;

    public BluetoothConnection() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        state = STATE_NONE;
    }

    /**
     * Reached from ConnectThread when no socket could be created or connect() threw; it closes any
     * thread sockets, then posts DeviceDisConnected through setState(STATE_NONE).
     */
    private void onConnectFailed() {
        disconnect();
        setState(STATE_NONE);
    }

    private void onConnectionLost() {
        disconnect();
    }

    /**
     * Only closes the thread sockets and drops the references; unlike stop() it leaves state and
     * stopped as they are and posts no event.
     */
    public synchronized void disconnect() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    public synchronized void stop() {
        // Set before the socket is closed, so the read loop's catch skips its first setState and
        // the loop exits instead of reading again.
        stopped = true;

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            // Interrupting breaks the 10 ms sleep in the read loop; the InterruptedException is
            // swallowed and the loop then sees stopped and ends.
            connectedThread.interrupt();
            connectedThread = null;
        }

        setState(STATE_NONE);
    }

    /**
     * On STATE_CONNECTED it reads outputStream and device, so it must run only after the
     * ConnectedThread constructor and the ConnectThread constructor have set them; any value other
     * than the three constants posts ConnectInvokeFail.
     */
    private synchronized void setState(int state) {
        this.state = state;

        switch (state) {
            case STATE_NONE:
                inputStream = null;
                outputStream = null;
                EventBus.getDefault().post(new Event.ConnectionError(Event.ErrorCode.DeviceDisConnected));
                break;
            case STATE_CONNECTING:
                EventBus.getDefault().post(new Event.Connecting());
                break;
            case STATE_CONNECTED:
                EventBus.getDefault().post(new Event.OutputStreamReady(outputStream));
                EventBus.getDefault().post(new Event.Connected(device.getName(), device.getAddress()));
                break;
            default:
                EventBus.getDefault().post(new Event.ConnectionError(Event.ErrorCode.ConnectInvokeFail));
                break;
        }
    }

    /**
     * Return the current connection state. */
    public synchronized int getState() {
        return state;
    }

    /**
     * hostname is passed to adapter.getRemoteDevice as the device address; secure only changes the
     * thread-name suffix, because the socket type is chosen by SDK level. A pending ConnectThread
     * is cancelled only while state is STATE_CONNECTING.
     */
    public synchronized void connect(String hostname, boolean secure) {
        if (state == STATE_CONNECTING) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        // cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectThread = new ConnectThread(hostname, secure);
        connectThread.start();
        // Because this method holds the monitor, the new thread's failure path (disconnect) and
        // success path (connected) must wait for it to return, so Connecting is always posted
        // before either outcome.
        setState(STATE_CONNECTING);
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     */
    public synchronized void connected(BluetoothSocket socket, String mode) {
        // Cleared so that a read loop started after an earlier stop() actually runs.
        stopped = false;

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // The constructor stores the socket streams in the outer fields, so
        // setState(STATE_CONNECTED) below posts the live output stream.
        connectedThread = new ConnectedThread(socket, mode);
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    /**
     * Write to the ConnectedThread in an unsynchronized manner
     *
     * @param out The bytes to write
     * @see ConnectedThread#write(byte[])
     */
    public void write(byte[] out) {
        ConnectedThread r;

        // The thread reference is copied under the lock and the write happens outside it, so a
        // slow write does not block connect, stop or setState; when not connected the bytes are
        // dropped and no write event is posted.
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }

            r = connectedThread;
        }

        r.write(out);
    }

    /**
     * This thread runs while attempting to make an outgoing connection
     * with a device. It runs straight through; the connection either
     * succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private String mode;

        ConnectThread(String hostname, boolean secure) {
            // Runs on the thread calling connect(); the device stored here is what setState later
            // reads for the Connected event's name and address.
            device = adapter.getRemoteDevice(hostname);
            mode = secure ? "Secure" : "Insecure";
            BluetoothSocket tmp = null;

            try {
                // On SDK level 10 and above an insecure socket is always created, whatever value
                // secure had.
                if (Build.VERSION.SDK_INT >= 10) {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (IOException e) { }

            // A failed socket creation leaves this null, and run() then reports failure without
            // trying to connect.
            socket = tmp;
        }

        synchronized public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {

            }
        }

        public void run() {
            setName("ConnectThread" + mode);

            if (socket == null) {
                onConnectFailed();
                return;
            }

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                // Always cancel discovery because it will slow down a connection
                adapter.cancelDiscovery();
                // Blocks until the link is made or fails; closing the socket from cancel() makes
                // it throw and takes the failure path.
                socket.connect();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException e2) {
                }

                onConnectFailed();
                return;
            }

            // Reset the ConnectThread because we're done
            synchronized (BluetoothConnection.this) {
                // Cleared before connected() so that its cancel step does not close the socket
                // that is being handed over.
                connectThread = null;
            }

            // Start the connected thread
            connected(socket, mode);
        }
    }

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        /**
         * Stream lookup failures leave the shared fields null; socketType is not used.
         */
        ConnectedThread(BluetoothSocket socket, String socketType) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {

            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        /**
         * Write to the connected OutputStream.
         *
         * @param buffer The bytes to write
         */
        public void write(byte[] buffer) {
            try {
                // Runs on the caller's thread, and each call posts exactly one WriteSuccess or
                // WriteFailure.
                outputStream.write(buffer);
                EventBus.getDefault().post(new EventWrite.WriteSuccess());
            } catch (IOException e) {
                EventBus.getDefault().post(new EventWrite.WriteFailure());
            }
        }

        public void run() {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytes;

            while (!stopped ) {
                try {
                    sleep(10);
                    // read blocks until data arrives; the bytes are copied into an array of the
                    // exact length, so a 5-byte read yields a 5-byte Packet that does not share
                    // the reused 256-byte buffer.
                    bytes = inputStream.read(buffer);
                    byte[] received = new byte[bytes];
                    System.arraycopy(buffer, 0, received, 0, bytes);
                    EventBus.getDefault().post(new Packet(received));
                } catch (InterruptedException ie) {

                } catch (IOException e) {
                    // When the link drops without stop(), STATE_NONE is set here and again below,
                    // so DeviceDisConnected is posted twice; after stop() only the second call
                    // runs.
                    if (!stopped) {
                        setState(STATE_NONE);
                    }

                    stopped = true;
                    setState(STATE_NONE);

                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException ie) {

                    }
                }
            }
        }

        /**
         * Closing the socket makes a blocked read throw IOException, which sends the read loop
         * into its catch.
         */
        synchronized public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
