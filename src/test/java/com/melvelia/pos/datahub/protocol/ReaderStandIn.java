/*
 * Stand-in for the card reader, a device that is not rebuilt. It lives behind Robolectric's
 * Bluetooth shadows: while the phone discovers, advertise() reports it, and an SPP socket to
 * its address (DeviceShadow) is piped to it. It answers each frame the SDK sends in the
 * SDK's framing (PackageUtils): an M2 first acknowledges the request with an 'o' frame, as
 * Session expects; the QR box answers at once. The answer ('O' frame, respond code "00" or "05")
 * is computed from the request and the reader's state: device info, battery, SN and name, what
 * its screen shows (a QR code is decoded back to its text), a card it is told to present (it
 * waits for one until half a second before the request's timeout), the keys it is loaded with
 * (working keys come encrypted under the TMK with a 4-byte check value, which it checks), the PIN
 * keyed on its pad (an ISO 9564 format 0 block under the TPK), a MAC over the data it receives
 * (3DES CBC under the TAK), and firmware packets, which it counts and installs once the image is
 * whole. A QR box shows the merchant's code or, in scanning mode, answers a scan with the payer's
 * code it is shown (a failure when the scan is cancelled or times out). Frames whose checksum
 * fails get no answer. Over BLE (the host's connectGatt) it offers the serial GATT service: what
 * the host writes reaches it, and its answers come back as notifications of 20 bytes.
 *
 * Tests: new ReaderStandIn(address, name, true) and @Config(shadows = ReaderStandIn.DeviceShadow.class);
 * then scan and connect through the SDK as the app does.
 */
package com.melvelia.pos.datahub.protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Decoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.emv.net.BytesUtil;
import app.emv.net.ChecksumUtils;

public class ReaderStandIn {
    /**
     * Only the most recently constructed reader can be reached. DeviceShadow instances are created
     * by Robolectric and find it through this static, comparing addresses.
     */
    private static volatile ReaderStandIn inRange;

    public final String address;
    /**
     * Decides whether handle sends the 'o' acknowledgement before each answer.
     */
    private final boolean acknowledges;
    private final PackageUtils utils = new PackageUtils();

    public volatile String name;
    public volatile String sn = "M2SN00000001";
    public volatile String firmware = "V1.0#102";
    public volatile int millivolts = 3900;
    /** What the screen shows: the text of a QR code, and the text beside it */
    public volatile String shownQr;
    public volatile String shownText;
    public volatile boolean home = true;
    /** The amount of the last transaction, 12 BCD digits */
    public volatile String amount;
    /** The host's acknowledgements of our answers */
    public final List<byte[]> hostAcks = new CopyOnWriteArrayList<>();
    /**
     * Every answer sent, corrupted ones included; settled compares this count with hostAcks.
     */
    private volatile int answers;
    /**
     * The swipe reply built by presentMagneticCard. The magnetic-card read takes it and sets it to
     * null, so each swipe is answered once, and while it is set the card-type request answers 1.
     */
    private volatile byte[] card;
    /** An IC card in the reader: 2 inserted, 4 tapped */
    private volatile int icCard;
    /**
     * One-shot: reply clears it on the answer it corrupts.
     */
    private volatile boolean corruptNext;
    /** Keys in the clear: TMK, TEK and the working keys by type (5 TPK, 6 TAK, 7 TDK) */
    public volatile byte[] tmk;
    public volatile byte[] tek;
    public final Map<Integer, byte[]> workingKeys = new ConcurrentHashMap<>();
    /** The PIN the cardholder keys in at the next PIN request; null when they cancel */
    public volatile String pin;
    private volatile String pan;
    /** Firmware: packets received in order, and the image installed by the end frame */
    public volatile int firmwarePackets;
    public volatile byte[] installedFirmware;
    /**
     * Not volatile: only firmware() touches these, from the thread serving the link.
     */
    private ByteArrayOutputStream image;
    private int imageSize;
    /** The host ended the wait for a card */
    public volatile boolean cardClosed;
    /** A QR box's mode: 1 scans the payer's code, 2 shows the merchant's */
    public volatile int qrMode = 2;
    /**
     * A pending scan is answered from serve's loop rather than from handle, so the reader keeps
     * reading frames, such as a cancel, while the scan waits.
     */
    private volatile String payerCode;
    private volatile byte[] scanRequest;
    private volatile long scanDeadline;

    private static final byte[] QR_STATUS_COMMAND = {(byte) 0xF1, 0x10};
    private static final byte[] SHOW_QR_COMMAND = {(byte) 0xF1, 0x11};
    private static final byte[] SCAN_QR_COMMAND = {(byte) 0xF1, 0x12};
    private static final byte[] CANCEL_QR_COMMAND = {(byte) 0xF1, 0x13};
    private static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    private static final UUID WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    private static final UUID NOTIFY = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

    /**
     * @param acknowledges true for an M2, false for a QR box
     */
    public ReaderStandIn(String address, String name, boolean acknowledges) {
        this.address = address;
        this.name = name;
        this.acknowledges = acknowledges;
        // A second reader replaces the first for the shadow, so a test talks to one reader at a
        // time.
        inRange = this;
        // The phone's SDK keeps its scanner, and the Bluetooth adapter that took, for the life of
        // the process; each test is a new phone, so its scan starts afresh.
        try {
            java.lang.reflect.Field scanner = com.melvelia.ky.libbluetooth.BluetoothHub.class.getDeclaredField("scanner");
            scanner.setAccessible(true);
            scanner.set(com.melvelia.ky.libbluetooth.BluetoothHub.getInstance(), null);
            com.melvelia.ky.libbluetooth.SppScanner.started = false;
        } catch (ReflectiveOperationException e) {
            // A failed reflective access stops the constructor instead of leaving the last test's
            // scanner in place.
            throw new IllegalStateException(e);
        }
    }

    /** Reports the reader to a running discovery. */
    public void advertise(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Outside a discovery nothing is sent, so a call made before the host starts scanning
        // leaves the reader unfound.
        if (adapter.isDiscovering()) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
        }
    }

    /** Reports the reader to a running BLE scan, advertising its flags. */
    public void advertiseLe() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : Shadows.shadowOf(adapter).getLeScanCallbacks()) {
            // Every registered LE callback hears the reader once per call, with -60 as its RSSI.
            callback.onLeScan(adapter.getRemoteDevice(address), -60, new byte[]{2, 1, 6});
        }
    }

    /** The payer's code shown to a QR box's scanner. */
    public void presentPayerCode(String code) {
        payerCode = code;
    }

    /** A card swiped through the reader; its data is answered to the next card read. */
    public void presentMagneticCard(String pan, String yymm, String track2, String track3) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The reply starts with two zero bytes, then the KSN and 8 random bytes, so every swipe
        // carries a different random field.
        out.write(0); // state
        out.write(0); // tracks as BCD
        write(out, BytesUtil.hexToBytes("FFFF9876543210E0")); // KSN
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        write(out, random);
        // A 19-digit PAN is padded with one F to 20 digits, which is 10 bytes.
        write(out, bcd(pan, 20));
        write(out, bcd(yymm, 4));
        out.write(0);
        out.write(track2.length());
        out.write(track3.length());
        // + binds tighter than &, so the length is rounded up to even: 36 digits stay 36, and 37
        // would become 38 with one F.
        write(out, bcd(track2, track2.length() + 1 & ~1));
        write(out, bcd(track3, track3.length() + 1 & ~1));
        out.write(0);
        out.write(0);
        write(out, new byte[4]);
        // The first D, matched without regard to case, separates PAN and expiry in track 2. For
        // "6222021234567890123d2512101000000000" it is at index 19, so the 3 characters from index
        // 24 are "101", sent as ASCII.
        int separator = track2.toUpperCase().indexOf('D');
        write(out, track2.substring(separator + 5, separator + 8).getBytes(StandardCharsets.US_ASCII));
        // Kept for the PIN block, which XORs the block with digits of this PAN.
        this.pan = pan;
        card = out.toByteArray();
    }

    /** An IC card inserted (or, contactless, tapped) at the next card request. */
    public void presentIcCard(boolean contactless) {
        // The value is what the next card-type request answers; that request then clears it.
        icCard = contactless ? 4 : 2;
    }

    /** The next answer goes out with a wrong checksum. */
    public void corruptNextAnswer() {
        corruptNext = true;
    }

    /** A socket to the reader; like a real link it takes a moment to connect. */
    private BluetoothSocket open() {
        final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        final ShadowBluetoothSocket shadow = Shadow.extract(socket);
        // connect() on the socket blocks until the thread below unblocks it 200 ms later.
        shadow.blockConnect();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                shadow.unblockConnect();
                // The feeds are named from the host's side: what the host writes goes to the sink
                // the reader reads, and the feeder fills the host's input stream. The loop ends
                // once isConnected turns false after having been true.
                serve(socket::isConnected, shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
            }
        }, "reader " + address);
        // A daemon thread, so a link the test never closes does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    /** A GATT link: the serial service, its writes piped to the reader, its answers notified in 20-byte parts. */
    private void openGatt(final BluetoothGatt gatt) throws IOException {
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        final PipedOutputStream written = new PipedOutputStream();
        // The pipe's buffer holds 4096 bytes of host writes not yet read by the serving thread.
        final PipedInputStream fromHost = new PipedInputStream(written, 4096);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                // The host writes by setting the characteristic's value, so the bytes are piped to
                // the reader before the value is stored as usual.
                try {
                    written.write(value);
                    written.flush();
                } catch (IOException e) {
                    // the reader went away
                }
                return super.setValue(value);
            }
        };
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // Registered before the host discovers services, so discovery finds the serial service.
        shadow.addDiscoverableService(service);
        final OutputStream toHost = new OutputStream() {
            @Override
            public void write(int b) {
                // The single-byte write goes through the array write, so it is notified too.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Answers go back in notifications of at most 20 bytes: a 26-byte answer becomes
                // 20 bytes and then 6. The callback runs on the serving thread, once for each
                // part.
                for (int start = off; start < off + len; start += 20) {
                    notify.setValue(Arrays.copyOfRange(b, start, Math.min(off + len, start + 20)));
                    shadow.getGattCallback().onCharacteristicChanged(gatt, notify);
                }
            }
        };
        // Serving goes on until the GATT shadow is closed.
        Thread thread = new Thread(() -> serve(() -> !shadow.isClosed(), fromHost, toHost), "reader gatt " + address);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads frames until the host closes a link that was up; answers a pending scan when it can. */
    private void serve(BooleanSupplier linked, InputStream fromHost, OutputStream toHost) {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        boolean wasConnected = false;
        try {
            while (true) {
                // The socket link is down until its connect is unblocked, so the loop ends only
                // once a link that had been up has closed.
                if (linked.getAsBoolean()) {
                    wasConnected = true;
                } else if (wasConnected) {
                    return;
                }
                byte[] scan = scanRequest;
                String code = payerCode;
                // Answers a pending scan once a payer code is there, or with a failure (null data)
                // once its deadline has passed. A cancel sets the deadline to 0, which ends the
                // scan on the next pass.
                if (scan != null && (code != null || System.currentTimeMillis() > scanDeadline)) {
                    scanRequest = null;
                    payerCode = null;
                    reply(scan, code == null ? null : code.getBytes(StandardCharsets.US_ASCII), toHost);
                }
                int available = fromHost.available();
                if (available == 0) {
                    // With nothing to read it sleeps 5 ms, so a pending scan is checked at least
                    // that often.
                    Thread.sleep(5);
                    continue;
                }
                byte[] chunk = new byte[available];
                // Only as many bytes as read() returned are kept, which can be fewer than
                // available() reported.
                received.write(chunk, 0, fromHost.read(chunk));
                byte[] buffer = received.toByteArray();
                int start = 0;
                // At least 4 bytes are needed to see the magic and the length. Bytes before the
                // magic are skipped one at a time.
                while (buffer.length - start >= 4) {
                    if (buffer[start] != PackageUtils.FRAME_MAGIC[0] || buffer[start + 1] != PackageUtils.FRAME_MAGIC[1]) {
                        start++;
                        continue;
                    }
                    // The length field does not count the magic, itself, the end byte or the
                    // checksum: a 12-byte acknowledgement carries 6.
                    int total = BytesUtil.toInt(buffer[start + 2], buffer[start + 3]) + 6;
                    if (buffer.length - start < total) {
                        // A frame not yet complete stays in the buffer and is finished by later
                        // reads.
                        break;
                    }
                    handle(Arrays.copyOfRange(buffer, start, start + total), toHost);
                    start += total;
                }
                received.reset();
                // Only what follows the last whole frame is kept for the next round.
                received.write(buffer, start, buffer.length - start);
            }
        } catch (IOException | InterruptedException e) {
            // the host went away
        }
    }

    private void handle(byte[] frame, OutputStream toHost) throws IOException, InterruptedException {
        int last = frame.length - 1;
        // The checksum covers byte 2 up to the byte before the last, the same range reply uses. A
        // frame that fails gets neither an acknowledgement nor an answer.
        if (ChecksumUtils.checksum8(frame, 2, last) != frame[last]) {
            return;
        }
        // Host frames in FORMAT_LONG are its acknowledgements of our answers, which use
        // FORMAT_LONG_CHECK; they are recorded and never answered.
        if (frame[4] == PackageUtils.FORMAT_LONG) {
            hostAcks.add(frame);
            return;
        }
        // Like a real link, the answer comes a moment after the request, once the host has
        // handled its own write.
        Thread.sleep(30);
        // Bytes 5 and 6 are the command. Byte 7 is the number the host gave the frame, echoed in
        // the acknowledgement and the answer.
        byte[] command = {frame[5], frame[6]};
        if (acknowledges) {
            toHost.write(utils.buildResponse(command, frame[7], true));
            toHost.flush();
        }
        // A scan asked of a box in mode 2 falls through to answer(), which refuses it. In mode 1,
        // byte 8 is the scan's timeout in seconds.
        if (is(command, SCAN_QR_COMMAND) && qrMode == 1) {
            scanRequest = frame;
            scanDeadline = System.currentTimeMillis() + (frame[8] & 0xff) * 1000L;
        } else if (is(command, CANCEL_QR_COMMAND)) {
            scanDeadline = 0;
        } else {
            // answer() runs on the serving thread, so during a card wait later frames, such as a
            // close, are read only after it returns.
            reply(frame, answer(command, utils.extractPayload(frame)), toHost);
        }
    }

    /** The answer to a request: its data, or a failure status when the data is null. */
    private void reply(byte[] frame, byte[] payload, OutputStream toHost) throws IOException {
        byte[] command = {frame[5], frame[6]};
        // A null payload is sent as the fail status with no data.
        byte[] status = payload == null ? PackageUtils.STATUS_CODE_FAIL : PackageUtils.STATUS_CODE_SUCCESS;
        if (payload == null) {
            payload = new byte[0];
        }
        byte[] answer = new byte[12 + payload.length];
        answer[0] = PackageUtils.FRAME_MAGIC[0];
        answer[1] = PackageUtils.FRAME_MAGIC[1];
        // The length is the payload plus 6, big-endian: a 1-byte payload gives 00 07 in a 13-byte
        // frame.
        answer[2] = (byte) ((payload.length + 6) >> 8);
        answer[3] = (byte) (payload.length + 6);
        answer[4] = PackageUtils.FORMAT_LONG_CHECK;
        answer[5] = command[0];
        answer[6] = command[1];
        answer[7] = frame[7];
        answer[8] = status[0];
        answer[9] = status[1];
        System.arraycopy(payload, 0, answer, 10, payload.length);
        answer[answer.length - 2] = PackageUtils.FRAME_END[0];
        answer[answer.length - 1] = ChecksumUtils.checksum8(answer, 2, answer.length - 1);
        if (corruptNext) {
            corruptNext = false;
            // Flipping bits of the checksum makes the host refuse the answer; it still counts in
            // answers, like any other.
            answer[answer.length - 1] ^= 0x5A;
        }
        toHost.write(answer);
        toHost.flush();
        answers++;
    }

    /**
     * Whether an M2's host has acknowledged every answer, which ends its exchange: a link closed
     * before that leaves the SDK's session timers running into the next connection.
     */
    public boolean settled() {
        return hostAcks.size() == answers;
    }

    /** The data answering a request, null when the reader refuses it. */
    private byte[] answer(byte[] command, byte[] data) {
        if (is(command, PackageUtils.HW_VERSION_COMMAND)) {
            return deviceInfo();
        } else if (is(command, PackageUtils.BATTERY_COMMAND)) {
            // Millivolts as two big-endian bytes: 3712 goes out as 0E 80.
            return new byte[]{(byte) (millivolts >> 8), (byte) millivolts};
        } else if (is(command, PackageUtils.DEVICE_NAME_COMMAND)) {
            // The SN and name commands store the text and fall through to the empty success answer
            // at the end.
            sn = new String(data, StandardCharsets.US_ASCII);
        } else if (is(command, PackageUtils.BT_NAME_COMMAND)) {
            name = new String(data, StandardCharsets.US_ASCII);
        } else if (is(command, PackageUtils.QRCODE_COMMAND)) {
            return show(data);
        } else if (is(command, QR_STATUS_COMMAND)) {
            return new byte[]{(byte) qrMode};
        } else if (is(command, SHOW_QR_COMMAND) && qrMode == 2) {
            // The first two bytes of the data are skipped, and the rest is GBK text.
            shownQr = new String(data, 2, data.length - 2, Charset.forName("GBK"));
            home = false;
        } else if (is(command, PackageUtils.MPOS_HOME_COMMAND)) {
            home = true;
            shownQr = null;
            shownText = null;
            return new byte[]{0};
        } else if (is(command, PackageUtils.CARD_TYPE_COMMAND)) {
            // Data bytes 1 to 6 are the amount as 12 BCD digits, and byte 7 is the timeout in
            // seconds.
            amount = BytesUtil.bytesToHex(Arrays.copyOfRange(data, 1, 7));
            cardClosed = false;
            // Waits until half a second before the host's timeout: 30 s allows 29.5 s, and 1 s
            // only 0.5 s.
            long deadline = System.currentTimeMillis() + (data[7] & 0xff) * 1000L - 500;
            while (card == null && icCard == 0 && System.currentTimeMillis() < deadline) {
                pause();
            }
            // A magnetic card wins over an IC card. With neither, the answer is empty data, which
            // still carries the success status.
            int type = card != null ? 1 : icCard;
            icCard = 0;
            return type == 0 ? new byte[0] : new byte[]{(byte) type};
        } else if (is(command, PackageUtils.MAG_CARD_COMMAND)) {
            byte[] swiped = card;
            card = null;
            return swiped;
        } else if (is(command, PackageUtils.CLOSE_CARD_COMMAND)) {
            cardClosed = true;
        } else if (is(command, PackageUtils.LOAD_TMK_COMMAND)) {
            // The first data byte is skipped, and the rest is kept as the key in the clear.
            tmk = Arrays.copyOfRange(data, 1, data.length);
            return new byte[]{0};
        } else if (is(command, PackageUtils.LOAD_TEK_COMMAND)) {
            tek = Arrays.copyOfRange(data, 1, data.length);
            return new byte[]{0};
        } else if (is(command, PackageUtils.LOAD_WK_COMMAND)) {
            // Data byte 2 is the key type (5, 6 or 7), and from byte 4 come the encrypted key and
            // its check value.
            return loadWorkingKey(data[2], Arrays.copyOfRange(data, 4, data.length));
        } else if (is(command, PackageUtils.PIN_BLOCK_COMMAND)) {
            return pinBlock();
        } else if (is(command, PackageUtils.MAC_DATA_COMMAND)) {
            byte[] tak = workingKeys.get(6);
            if (tak == null) {
                return null;
            }
            // Data bytes 0 and 1 are skipped, and the rest is padded with zeros to a multiple of
            // 8: a 29-byte message becomes 32.
            byte[] padded = Arrays.copyOf(data, 2 + (data.length - 2 + 7) / 8 * 8);
            byte[] chained = crypt("DESede/CBC/NoPadding", tak, Arrays.copyOfRange(padded, 2, padded.length), true);
            // The answer is a 5 followed by the last 8-byte CBC block.
            return BytesUtil.concat(new byte[]{5}, Arrays.copyOfRange(chained, chained.length - 8, chained.length));
        } else if (is(command, PackageUtils.UPDATE_FIRMWARE_COMMAND)) {
            return firmware(data);
        } else if (!is(command, PackageUtils.STATE_COMMAND)) {
            return null;
        }
        return new byte[0];
    }

    /** A working key encrypted under the TMK, then its check value: 3DES of eight zeros, first 4 bytes. */
    private byte[] loadWorkingKey(int type, byte[] keyAndCheck) {
        // Without a TMK, or with anything other than 16 key bytes plus 4 check bytes, the key is
        // refused.
        if (tmk == null || keyAndCheck.length != 20) {
            return null;
        }
        byte[] key = crypt("DESede/ECB/NoPadding", tmk, Arrays.copyOf(keyAndCheck, 16), false);
        byte[] check = crypt("DESede/ECB/NoPadding", key, new byte[8], true);
        // A key is stored only if its check value matches, so a refused key leaves any earlier key
        // of that type in place.
        if (!Arrays.equals(Arrays.copyOf(check, 4), Arrays.copyOfRange(keyAndCheck, 16, 20))) {
            return null;
        }
        workingKeys.put(type, key);
        return new byte[]{0};
    }

    /** Format 0: PIN length and digits padded with F, XOR the 12 PAN digits before the check digit. */
    private byte[] pinBlock() {
        byte[] tpk = workingKeys.get(5);
        // The PIN is read once into a local, so a test changing it meanwhile cannot mix two PINs
        // in one block.
        String keyed = pin;
        if (tpk == null || keyed == null || pan == null) {
            return null;
        }
        // PIN 123456 gives "06123456" and then F padding to 16 digits: 06123456FFFFFFFF.
        StringBuilder field = new StringBuilder(String.format("%02d", keyed.length())).append(keyed);
        while (field.length() < 16) {
            field.append('F');
        }
        byte[] block = BytesUtil.hexToBytes(field.toString());
        // The 12 digits before the PAN's last digit: for 6222021234567890123 the field is
        // 0000123456789012.
        byte[] panField = BytesUtil.hexToBytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        // The encrypted block is prefixed with the bytes 0 and 8.
        return BytesUtil.concat(new byte[]{0, 8}, crypt("DESede/ECB/NoPadding", tpk, block, true));
    }

    /** Header 00 00 07 5A and the size, then packets numbered from 1 (number, 07 00, data), then end 00 00 07 A5. */
    private byte[] firmware(byte[] data) {
        // Only control frames start with 00 00 07; packets are numbered from 1, so they never
        // start with 00 00.
        boolean control = data[0] == 0 && data[1] == 0 && data[2] == 7;
        if (control && data[3] == 0x5A) {
            // Bytes 4 to 7 give the image size. A new header restarts the count and the buffer.
            imageSize = BytesUtil.toInt(Arrays.copyOfRange(data, 4, 8));
            image = new ByteArrayOutputStream();
            firmwarePackets = 0;
        } else if (control && data[3] == (byte) 0xA5) {
            // The image is installed only when the received bytes add up to the announced size.
            // Either way the buffer is dropped, so a later packet is refused until a new header
            // arrives.
            if (image != null && image.size() == imageSize) {
                installedFirmware = image.toByteArray();
            }
            image = null;
        } else if (image != null && BytesUtil.toInt(data[0], data[1]) == firmwarePackets + 1) {
            image.write(data, 4, data.length - 4);
            firmwarePackets++;
        } else {
            return null;
        }
        return new byte[0];
    }

    private static byte[] crypt(String transformation, byte[] key, byte[] data, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // A 16-byte key plus its first 8 bytes makes the 24-byte K1 K2 K1 key. CBC uses a zero
            // IV.
            SecretKeySpec spec = new SecretKeySpec(BytesUtil.concat(key, Arrays.copyOf(key, 8)), "DESede");
            if (transformation.contains("CBC")) {
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec, new IvParameterSpec(new byte[8]));
            } else {
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Cipher errors become unchecked, so callers on the serving thread declare only I/O.
            throw new IllegalStateException(e);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so the serving loop's next sleep throws and serving
            // ends.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A region of dots: type, tag, seconds, x, y, width, height, then the dots as hex text, eight
     * rows to a byte, band by band. Type 1 is a QR code; type 0 is text, 16 by 16 characters one
     * below the other, read back through the font files the SDK draws them from.
     */
    private byte[] show(byte[] region) {
        // Bytes 8 to 11 give width and height in dots; the dots follow from byte 12 as hex text.
        int width = BytesUtil.toInt(region[8], region[9]);
        int height = BytesUtil.toInt(region[10], region[11]);
        byte[] dots = BytesUtil.hexToBytes(new String(region, 12, region.length - 12, StandardCharsets.US_ASCII));
        home = false;
        if (region[0] == 0) {
            StringBuilder text = new StringBuilder();
            // Each character is 32 bytes: two bands of 16 columns, one bit per dot, with y % 8 as
            // the bit inside a column byte.
            for (int start = 0; start + 32 <= dots.length; start += 32) {
                byte[] rows = new byte[32];
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        if ((dots[start + y / 8 * 16 + x] >> (y % 8) & 1) != 0) {
                            // The glyph is rebuilt as 16 rows of two bytes, leftmost dot in the
                            // top bit, which is how font() keys its map.
                            rows[y * 2 + x / 8] |= 0x80 >> (x % 8);
                        }
                    }
                }
                Character c = font().get(BytesUtil.bytesToHex(rows));
                text.append(c == null ? '?' : c);
            }
            // The text is kept only if the dots fill width × height exactly. For instance two
            // characters, 16 wide and 32 high, take 64 bytes.
            shownText = dots.length == width * height / 8 ? text.toString() : null;
            return new byte[0];
        }
        BitMatrix matrix = new BitMatrix(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Same band layout over the whole width: the byte for (x, y) is at (y / 8) × width
                // + x.
                if ((dots[y / 8 * width + x] >> (y % 8) & 1) != 0) {
                    matrix.set(x, y);
                }
            }
        }
        try {
            shownQr = new Decoder().decode(matrix).getText();
            return new byte[0];
        } catch (Exception e) {
            // A code that does not decode is refused with the fail status.
            return null;
        }
    }

    /**
     * Built once and then shared by all readers and tests; guarded by font() being synchronized.
     */
    private static Map<String, Character> font;

    /** Each glyph of the SDK's font files, as 16 rows of two bytes, and its character. */
    private static synchronized Map<String, Character> font() {
        if (font == null) {
            font = new HashMap<>();
            try {
                byte[] ascii = read("asc16");
                for (char c = ' '; c < 0x7f; c++) {
                    byte[] rows = new byte[32];
                    for (int y = 0; y < 16; y++) {
                        // asc16 has one byte per row and 16 bytes per character, indexed by
                        // character code. Shifting by 4 puts the 8 dots in columns 4 to 11: a row
                        // of FF becomes 0F F0.
                        int row = (ascii[c * 16 + y] & 0xff) << 4;
                        rows[y * 2] = (byte) (row >> 8);
                        rows[y * 2 + 1] = (byte) row;
                    }
                    font.put(BytesUtil.bytesToHex(rows), c);
                }
                byte[] hanzi = read("hzk16");
                for (int i = 0; i < 94 * 94; i++) {
                    // hzk16 is a 94 × 94 grid of 32-byte glyphs: index i is the GB2312 pair A1 + i
                    // / 94 and A1 + i % 94.
                    String c = new String(new byte[]{(byte) (0xA1 + i / 94), (byte) (0xA1 + i % 94)}, "GB2312");
                    // putIfAbsent keeps the first character for a bitmap, so ASCII glyphs and
                    // earlier grid cells win when two bitmaps are identical.
                    font.putIfAbsent(BytesUtil.bytesToHex(Arrays.copyOfRange(hanzi, i * 32, i * 32 + 32)), c.charAt(0));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return font;
    }

    private static byte[] read(String asset) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read() returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** HWVer's 108-byte layout. */
    private byte[] deviceInfo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Field widths 16+1+16+8+3+16+8+4+14+6+16 add up to 108. The SN appears twice, the second
        // time cut to 14 characters.
        write(out, text(sn, 16));
        out.write(0);
        write(out, text("M2APP170901001", 16));
        write(out, text("M2", 8));
        write(out, new byte[3]);
        write(out, text(firmware, 16));
        write(out, BytesUtil.hexToBytes("FFFF9876543210E0"));
        write(out, new byte[4]);
        write(out, text(sn, 14));
        write(out, text("H1.0", 6));
        write(out, text("B1.0", 16));
        return out.toByteArray();
    }

    private static boolean is(byte[] command, byte[] expected) {
        return command[0] == expected[0] && command[1] == expected[1];
    }

    private static byte[] text(String value, int length) {
        // Space padded, and text longer than the field is cut off.
        byte[] field = new byte[length];
        Arrays.fill(field, (byte) ' ');
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, field, 0, Math.min(length, bytes.length));
        return field;
    }

    /** Digits packed two to a byte, padded with F to the given number of digits. */
    private static byte[] bcd(String digits, int length) {
        StringBuilder padded = new StringBuilder(digits);
        // Digits are padded with F but never cut: bcd("2512", 4) is 25 12.
        while (padded.length() < length) {
            padded.append('F');
        }
        return BytesUtil.hexToBytes(padded.toString());
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Install with {@code @Config(shadows = ReaderStandIn.DeviceShadow.class)}: an SPP socket to
     * the reader's address is piped to the reader, and the device carries its name.
     */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;

        private ReaderStandIn reader() {
            ReaderStandIn reader = inRange;
            // Any other address gets null, so the methods below fall back to the plain shadow's
            // behaviour.
            return reader != null && reader.address.equals(realDevice.getAddress()) ? reader : null;
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            ReaderStandIn reader = reader();
            if (reader == null) {
                // A connect to an address with no reader fails at socket creation with this
                // IOException.
                throw new IOException("no device at " + realDevice.getAddress());
            }
            return reader.open();
        }

        @Implementation
        @Override
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
            return gatt(super.connectGatt(context, autoConnect, callback));
        }

        /** From Android 6 the app asks for LE transport; the phone then connects by itself. */
        @Implementation
        @Override
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
            // The reader's service is set up before the GATT is returned, so the host's discovery
            // already finds it.
            BluetoothGatt gatt = gatt(super.connectGatt(context, autoConnect, callback, transport));
            // connect is posted to the main looper, so it runs after the caller holds the GATT and
            // only once a test idles the looper.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(gatt::connect);
            return gatt;
        }

        private BluetoothGatt gatt(BluetoothGatt gatt) {
            ReaderStandIn reader = reader();
            if (reader != null) {
                try {
                    reader.openGatt(gatt);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return gatt;
        }

        @Implementation
        @Override
        protected String getName() {
            ReaderStandIn reader = reader();
            // The current name is read on every call, so a name set over the link shows at once.
            return reader != null ? reader.name : super.getName();
        }
    }
}
