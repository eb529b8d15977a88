/*
 * Sends bytes to a Bluetooth LE device by writing one GATT characteristic and reports each outcome
 * on the default EventBus. setGatt and setCharacteristic must be called before any write. The
 * three fixed-command methods each write a hard-coded frame on a new thread. setPayload followed
 * by send is the PacketSink path that WriteL1 drives, one chunk at a time. A failed or throwing
 * write posts EventWrite.WriteFailed, which WriteL1.onWriteFailed counts toward its retry limit.
 * An accepted fixed command posts EventWrite.Sent with type Data.
 */
package com.melvelia.datahub.io;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.melvelia.pos.datahub.protocol.PackageUtils;
import com.melvelia.ky.org.connect.EventWrite;

import org.greenrobot.eventbus.EventBus;

import app.emv.net.AppLog;
import app.emv.net.HexUtils;

public class BluetoothWriter implements PacketSink {

    /**
     * Only the value 1 is distinguished: send keeps the characteristic's write type at 1 and
     * switches to write-without-response for any other value, including the initial 0.
     */
    private int connectStatus;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGatt gatt;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void sendStartCommand() {

        // The write runs off the caller's thread. Any exception inside it, including a
        // NullPointerException when gatt or characteristic is unset, is caught and turned into a
        // WriteFailed event rather than propagated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] sendbyte = new byte[] {0x4C, 0x4B, 0x00, 0x04, 0x2F, 0x1D, (byte) 0xFF, 0x00, 0x03, (byte) 0xCA};
                    characteristic.setValue(sendbyte);
                    AppLog.info("send data: \n{}", HexUtils.toHexString(sendbyte));
                    // writeCharacteristic only reports whether the write operation was started,
                    // and only true leads to the Sent event.
                    boolean success = gatt.writeCharacteristic(characteristic);
                    if (!success)
                        EventBus.getDefault().post(new EventWrite.WriteFailed());
                    else
                        EventBus.getDefault().post(new EventWrite.Sent(EventWrite.TYPE.Data));
                } catch (Exception e) {
                    AppLog.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.WriteFailed());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void resetOnMatch(final byte[] device) {
        AppLog.debug("reset Mpos instruction {} ", HexUtils.toHexString(device));
        // device must hold at least two bytes, or this comparison throws on the caller's thread.
        // When the first two bytes differ from PackageUtils.RESET_COMMAND, nothing is written and
        // no event is posted.
        if (device[0] == PackageUtils.RESET_COMMAND[0] && device[1] == PackageUtils.RESET_COMMAND[1]) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        byte[] sendbyte = new byte[] {0x4C, 0x4B, 0x00, 0x05, 0x2F, (byte) 0xD1, (byte) 0xA0, 0x01, 0x01, 0x03, 0x58};
                        characteristic.setValue(sendbyte);
                        AppLog.info("send data: \n{}", HexUtils.toHexString(sendbyte));
                        boolean success = gatt.writeCharacteristic(characteristic);
                        if (!success)
                            EventBus.getDefault().post(new EventWrite.WriteFailed());
                        else
                            EventBus.getDefault().post(new EventWrite.Sent(EventWrite.TYPE.Data));
                    } catch (Exception e) {
                        AppLog.error("write data fail");
                        EventBus.getDefault().post(new EventWrite.WriteFailed());
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void setConnectStatus(int connectStatus) {

        AppLog.info("connect to machine is : {}", connectStatus);
        this.connectStatus = connectStatus;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setPayload(byte[] payload) {
        // Only stores the bytes in the characteristic; nothing is transmitted until send, and a
        // later fixed command overwrites this value.
        characteristic.setValue(payload);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void sendDefaultCommand() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] sendbyte = new byte[]{0x02, 0x00, 0x00, 0x05, (byte) 0xFF, 0x05, 0x00, 0x01, 0x05, (byte) 0xFB, 0x40};
                    characteristic.setValue(sendbyte);
                    AppLog.info("send data: \n{}", HexUtils.toHexString(sendbyte));
                    boolean success = gatt.writeCharacteristic(characteristic);
                    if (!success)
                        EventBus.getDefault().post(new EventWrite.WriteFailed());
                    else
                        EventBus.getDefault().post(new EventWrite.Sent(EventWrite.TYPE.Data));
                } catch (Exception e) {
                    AppLog.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.WriteFailed());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean send() {
        // With connectStatus other than 1 the write type is forced to no-response. At 1 the
        // characteristic keeps whatever type it already has, so an earlier no-response setting
        // persists.
        if (connectStatus != 1)
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        // Unlike the fixed commands, this runs on the caller's thread, so a missing gatt or
        // characteristic throws instead of posting WriteFailed. Success is returned but not
        // announced here.
        boolean success = gatt.writeCharacteristic(characteristic);
        if (!success)
            EventBus.getDefault().post(new EventWrite.WriteFailed());
        return success;
    }

}
