/*
 * Turns device requests into Exchange events on the default EventBus rather than writing bytes
 * itself: each public method picks a two-byte command id from PackageUtils, builds a data array
 * and hands both to postCommand. The only shared state is the eagerly created singleton returned
 * by getInstance, so every caller posts through the same object. Commands without data post a
 * fresh zero-length array; new byte[0] and new byte[]{} are equivalent.
 */
package com.melvelia.pos.datahub.protocol;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import app.emv.net.ByteUtils;

public class CommandDispatcher {

    private static CommandDispatcher INSTANCE = new CommandDispatcher();

    private CommandDispatcher() {
    }

    private void postCommand(byte[] cmd, byte[] data) {
        EventBus.getDefault().post(new Exchange(cmd, data));
    }

    public static CommandDispatcher getInstance()  {
        return INSTANCE;
    }

    public void sendReset() {
        postCommand(PackageUtils.RESET_COMMAND, new byte[]{});
    }

    public void sendCmdF101() {
        postCommand(PackageUtils.CMD_F1_01, new byte[0]);
    }

    public void sendCmdF102() {
        postCommand(PackageUtils.CMD_F1_02, new byte[0]);
    }

    public void sendCmdE101() {
        postCommand(PackageUtils.CMD_E1_01, new byte[0]);
    }

    public void sendCmd1DA5() {
        postCommand(PackageUtils.CMD_1D_A5, new byte[0]);
    }

    public void sendCmd1DE0() {
        postCommand(PackageUtils.CMD_1D_E0, new byte[0]);
    }

    public void sendCmd1DA8() {
        postCommand(PackageUtils.CMD_1D_A8, new byte[0]);
    }

    public void sendCmd1C06() {
        postCommand(PackageUtils.CMD_1C_06, new byte[]{});
    }

    public void sendCmd1C05() {
        postCommand(PackageUtils.CMD_1C_05, new byte[]{});
    }

    public void sendByteCommandWithoutData() {
        postCommand(PackageUtils.BYTE_COMMAND, new byte[]{});
    }

    public void sendCmd1DA9() {
        postCommand(PackageUtils.CMD_1D_A9, new byte[0]);
    }

    public void sendAuthRequest(String deviceId) {
        byte[] auth = PackageUtils.AUTH_COMMAND;
        byte[] data = ByteUtils.stringToBytes("");
        Log.e("Auth", "" + ByteUtils.bytesToHex(data));
        postCommand(auth, data);
    }

    public void sendDeviceName(String deviceName) {
        // getBytes uses the platform default charset, so a non-ASCII name can take more bytes than
        // it has characters.
        postCommand(PackageUtils.DEVICE_NAME_COMMAND, deviceName.getBytes());
    }

    public void sendKeyData(byte[] data) {
        postCommand(PackageUtils.KEY_DATA_COMMAND, data);
    }

    /**
     * Payload is 7 bytes: byte 0 is 1 when standard and 0 otherwise, bytes 1-6 the address decoded
     * from hex after dropping colons, so "AA:BB:CC:DD:EE:FF" gives 01 AA BB CC DD EE FF. The
     * decoded address must yield at least 6 bytes or arraycopy throws; extra bytes are dropped.
     */
    public void sendMacAddress(boolean standard, String address) {
        byte[] buf = new byte[7];
        buf[0] = (byte) (standard ? 1 : 0);
        String strBuf = address.replace(":", "");
        System.arraycopy(ByteUtils.hexToBytes(strBuf), 0, buf, 1, buf.length - 1);
        postCommand(PackageUtils.MAC_ADDRESS_COMMAND, buf);
    }

    public void sendFlag(byte flag) {
        postCommand(PackageUtils.FLAG_COMMAND, new byte[]{flag});
    }

    public void sendByteCommand(byte data) {
        postCommand(PackageUtils.BYTE_COMMAND, new byte[]{data});
    }

    /**
     * Payload is tag, type and the first four bytes of value, 6 bytes in all; a value shorter than
     * four bytes throws ArrayIndexOutOfBoundsException.
     */
    public void sendPair(byte tag, byte type, byte[] value) {
        byte[] payload = new byte[6];
        payload[0] = tag;
        payload[1] = type;
        for (int i = 2; i < 6; i++) {
            payload[i] = value[i - 2];
        }
        postCommand(PackageUtils.PAIR_COMMAND, payload);
    }

    /**
     * Payload length is 1 + tag.length + value.length; a 2-byte tag and a 3-byte value give 6
     * bytes, with kernelId at 0, the tag at 1-2 and the value at 3-5.
     */
    public void sendDataBlock(byte kernelId, byte[] tag, byte[] value) {
        byte[] payload = new byte[1 + tag.length + value.length];
        payload[0] = kernelId;

        // tag and value follow the kernel id
        int off = 1;
        for (int i = 0; i < tag.length; i++) {
            payload[off++] = tag[i];
        }

        for (int i = 0; i < value.length; i++) {
            payload[off++] = value[i];
        }

        postCommand(PackageUtils.DATA_BLOCK_COMMAND, payload);
    }

}
