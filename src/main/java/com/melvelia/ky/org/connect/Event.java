/*
 * Defines the event types that the connection layer posts and receives on the default EventBus, so
 * senders and receivers share only these classes. Request events carry what is asked for, such as
 * an address, a transport and a machine. Result events carry what happened: Connected holds the
 * peer's name and address, ConnectionError an error code, and OutputStreamReady the stream to
 * write to. Several events are empty, and their type alone is the message.
 */
package com.melvelia.ky.org.connect;

import android.bluetooth.BluetoothDevice;

import java.io.OutputStream;

/**
 * 连接层在默认 EventBus 上收发的事件：扫描、连接、断开及其结果。
 */
public class Event {

    /**
     * The transport carried by Connect and Disconnect, so each handler can act only on its own
     * kind.
     */
    public enum ConnectType {
        SPP, BLE, SPI, USB, UNKNOWN
    }

    /**
     * The machine model that a ConnectRequest carries.
     */
    public enum ConnectMachine {
        D101, M2
    }

    /**
     * The reason carried by a ConnectionError.
     */
    public enum ErrorCode {
        DeviceDisConnected, ConnectInvokeFail
    }

    /**
     * Empty marker events: posting the type alone is the request.
     */
    public static class StartScan {
    }

    public static class StopScan {
    }

    /**
     * 发现设备（经典蓝牙扫描的 ACTION_FOUND）
     */
    public static class DeviceFound {
        private final BluetoothDevice device;

        public DeviceFound(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /**
     * 请求连接到 address；BluetoothHub 只处理 SPP。
     */
    public static class Connect {
        private final String address;
        private final ConnectType connectType;

        /**
         * Neither value is checked, so a null address or type is passed on as is.
         */
        public Connect(String address, ConnectType connectType) {
            this.address = address;
            this.connectType = connectType;
        }

        public String getAddress() {
            return address;
        }

        public ConnectType getConnectType() {
            return connectType;
        }
    }

    /**
     * A Connect that also names the machine, so ConnectManager can remember what was asked for.
     */
    public static class ConnectRequest extends Connect {
        private final ConnectMachine connectMachine;

        public ConnectRequest(String address, ConnectType connectType, ConnectMachine connectMachine) {
            super(address, connectType);
            this.connectMachine = connectMachine;
        }

        /**
         * 重连上次的设备，沿用上次的机型。
         */
        public ConnectRequest(String address, ConnectType connectType, boolean reconnect) {
            // The machine is read from the ConnectManager singleton when this constructor runs,
            // whatever value reconnect holds.
            this(address, connectType, ConnectManager.getInstance().getConnectMachine());
        }

        public ConnectMachine getConnectMachine() {
            return connectMachine;
        }
    }

    /**
     * Asks to drop the connection of the given transport.
     */
    public static class Disconnect {
        private final ConnectType connectType;

        public Disconnect(ConnectType connectType) {
            this.connectType = connectType;
        }

        public ConnectType getConnectType() {
            return connectType;
        }
    }

    public static class Connecting {
    }

    /**
     * Reports a live connection together with the peer's name and address.
     */
    public static class Connected {
        private final String name;
        private final String address;

        public Connected(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * A separate marker for an SPI connection; unlike Connected, it carries no peer details.
     */
    public static class SpiConnected {
    }

    /**
     * 连接已断开
     */
    public static class Disconnected {
    }

    /**
     * 连接出错也是断开：订阅 Disconnected 的一方同样收到它。
     */
    public static class ConnectionError extends Disconnected {
        private final ErrorCode errorCode;

        public ConnectionError(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * SPP 连接建立后，写数据用的输出流
     */
    public static class OutputStreamReady {
        /**
         * The stream is shared, not copied, so whoever receives it writes straight to the live
         * connection.
         */
        private final OutputStream outputStream;

        public OutputStreamReady(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        public OutputStream getOutputStream() {
            return outputStream;
        }
    }
}
