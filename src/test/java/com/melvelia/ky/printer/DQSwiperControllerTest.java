/*
 * Drives DQSwiperController end to end over Robolectric's Bluetooth shadows against a
 * ReaderStandIn at ADDRESS: scanning and connecting, device info, battery, QR display, card reads,
 * key loading with PIN block and MAC, SN and name, firmware updates and cancellation. The listener
 * is a dynamic proxy that records each callback's arguments by method name. await idles the main
 * looper until the expected callback appears, and awaitReader polls the reader's own state.
 * Expected PIN blocks and MACs are recomputed with the test's own 3DES helper, not taken from the
 * controller. tearDown lets pending exchanges finish before it disconnects and unregisters the
 * controller, which is a singleton.
 */
package com.melvelia.ky.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.melvelia.pos.datahub.protocol.ReaderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.emv.net.BytesUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReaderStandIn.DeviceShadow.class)
public class DQSwiperControllerTest {
    private static final String ADDRESS = "20:19:08:01:00:01";
    private static final String PAN = "6222021234567890123";
    /**
     * Each key is 16 bytes of hex; des() turns it into a 24-byte 3DES key by repeating its first 8
     * bytes.
     */
    private static final String TMK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String TPK = "1C1C1C1C0D0D0D0D2A2A2A2A3B3B3B3B";
    private static final String TAK = "4F4F4F4F5E5E5E5E6D6D6D6D7C7C7C7C";
    private static final String TDK = "8A8A8A8A9B9B9B9BACACACACBDBDBDBD";

    /**
     * Holds the first arguments of each callback until await removes them. putIfAbsent means a
     * repeat of a callback that has not been awaited yet is dropped, not recorded over the earlier
     * one.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    /**
     * Every onProgress value in order; await never consumes this list, so a test can compare the
     * whole sequence at the end.
     */
    private final List<Object> progress = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the proxy reads it on whichever thread the controller calls back from.
     */
    private volatile boolean cancelOtaOnProgress;
    private ReaderStandIn reader;
    private DQSwiperController controller;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Building the reader also makes it the device DeviceShadow serves and clears the hub's
        // scanner left over from earlier tests.
        reader = new ReaderStandIn(ADDRESS, "M2-0001", true);
        // The controller is a process-wide instance, so setUp installs a fresh listener each time
        // and tearDown unregisters it.
        controller = DQSwiperController.getInstance(RuntimeEnvironment.getApplication());
        controller.setDCSwiperControllerListener((PrinterCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PrinterCallback.class},
                (proxy, method, args) -> {
                    // A method with no parameters gets args == null; storing an empty array keeps
                    // null to mean "not called yet" for await.
                    calls.putIfAbsent(method.getName(), args == null ? new Object[0] : args);
                    if (method.getName().equals("onProgress")) {
                        progress.add(args[0]);
                        if (cancelOtaOnProgress) {
                            // Cancels the update from inside the first progress report, before any
                            // further packet goes out.
                            controller.getOTACancel();
                        }
                    }
                    return null;
                }));
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller.isConnected()) { // the exchanges still in flight end first
            // A battery answer left over from the test is dropped first, so only the answer to the
            // request below ends the wait.
            calls.remove("onAddressSelected");
            controller.getBatteryState();
            await("onAddressSelected");
        }
        // Runs on every test, connected or not, so the next test never finds a live link on the
        // shared controller.
        controller.disconnectDevice();
        controller.unRegister();
    }

    /** Waits for the listener call, running the main looper meanwhile, and returns its arguments. */
    private Object[] await(String callback) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. The main looper is idled each round so
        // callbacks queued on it are delivered.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] args = calls.remove(callback);
            if (args != null) {
                return args;
            }
            Thread.sleep(10);
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail("no " + callback);
        return null;
    }

    /** Waits for the reader's side of an exchange. */
    private static void awaitReader(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about two seconds. The looper is not idled because the reader
        // changes its state on its own threads.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void connect() throws InterruptedException {
        controller.connectDevice(ADDRESS, 10);
        // Connection is reported through onScanStarted, as the full scan-and-connect test also
        // shows.
        await("onScanStarted");
    }

    private void swipe() throws InterruptedException {
        // The reader keeps this card until the controller's next magnetic-card read;
        // onStatusMapped carries the card data.
        reader.presentMagneticCard(PAN, "2512", PAN + "d2512101000000000", "");
        controller.startSwiper(DQTransType.TRANS_AMOUNT, "88", 30);
        await("onStatusMapped");
    }

    private static byte[] des(String transformation, int mode, String key, byte[] data) throws Exception {
        byte[] k = BytesUtil.hexToBytes(key);
        Cipher cipher = Cipher.getInstance(transformation);
        // The 16-byte key plus its first 8 bytes gives the K1 K2 K1 layout of two-key 3DES, as the
        // reader's crypt does.
        SecretKeySpec spec = new SecretKeySpec(BytesUtil.concat(k, Arrays.copyOf(k, 8)), "DESede");
        if (transformation.contains("CBC")) {
            // CBC starts from a zero IV here, matching the reader's MAC computation.
            cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(mode, spec);
        }
        return cipher.doFinal(data);
    }

    /** A working key as the host sends it: encrypted under the TMK, then its 4-byte check value. */
    private static String underTmk(String key) throws Exception {
        // The check value is the clear key encrypting eight zero bytes, cut to 4 bytes. The result
        // is 16 + 4 = 20 bytes (40 hex digits), the length the reader's loadWorkingKey requires.
        byte[] check = des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, new byte[8]);
        return BytesUtil.bytesToHex(des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, TMK, BytesUtil.hexToBytes(key)))
                + BytesUtil.bytesToHex(Arrays.copyOf(check, 4));
    }

    private File firmwareFile(byte[] image) throws Exception {
        // The image goes to the app's files directory, and its path is what getOTAStart is given.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "m2-firmware.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        return file;
    }

    /** A reader that is not there: the listener hears that the link is down, then the connect timeout. */
    @Test
    public void aReaderOutOfReachReportsTheLinkDown() throws InterruptedException {
        // DeviceShadow serves only the reader's own address, so no reader answers at this one.
        controller.connectDevice("20:19:08:01:00:99", 1);
        await("onPrintFinished");
        assertFalse(controller.isConnected());
        await("onResumed");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scansConnectsReadsTheReaderShowsAQrTextAndGoesHome() throws InterruptedException {
        // The reader only broadcasts itself while discovery is running, so startScan has to come
        // before advertise.
        controller.startScan(null, 10);
        reader.advertise(RuntimeEnvironment.getApplication());
        List<BluetoothDeviceHolder> found = (List<BluetoothDeviceHolder>) await("onDevicesFound")[0];
        // The name comes from DeviceShadow.getName, which reports the reader's current name for
        // its address.
        assertEquals("M2-0001", found.get(0).getDevice().getName());
        controller.stopScan();
        // Connecting uses the address found by the scan, which is ADDRESS.
        controller.connectDevice(found.get(0).getDevice().getAddress(), 10);
        await("onScanStarted");
        assertTrue(controller.isConnected());

        controller.getDeviceInfo();
        // Device info arrives through onParamsUpdated as a map parsed from the reader's 108-byte
        // reply.
        Map<String, String> info = (Map<String, String>) await("onParamsUpdated")[0];
        assertEquals("M2SN00000001", info.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_TERMINALSN));
        assertEquals("V1.0#102", info.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_fWVersion));

        // The reader answers battery requests with this value in millivolts; the controller
        // reports 3712 mV as "30".
        reader.millivolts = 3712;
        controller.getBatteryState();
        assertEquals("30", await("onAddressSelected")[0]);

        controller.getShowQRCodeText(RuntimeEnvironment.getApplication(), "微信收款", "https://pay.example/q/8841", 60);
        // The reader decodes the drawn QR code back to its text and reads the caption through the
        // SDK's font files, so both strings are compared as the reader read them.
        assertEquals(true, await("onPrintChanged")[0]);
        assertEquals("https://pay.example/q/8841", reader.shownQr);
        assertEquals("微信收款", reader.shownText);

        controller.getBackHome();
        // Waiting for settled as well as home means every answer has been acknowledged, so the
        // disconnect below does not cut an exchange short.
        awaitReader(() -> reader.home && reader.settled());

        controller.disconnectDevice();
        // A deliberate disconnect is reported through onPrintFinished, the same callback as the
        // unreachable-reader test.
        await("onPrintFinished");
        assertFalse(controller.isConnected());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSwipedCardReturnsTheTrackDataTheReaderSent() throws InterruptedException {
        connect();
        reader.presentMagneticCard("6222021234567890123", "2512", "6222021234567890123d2512101000000000", "");
        // The amount "12.5" reaches the reader as twelve digits with two implied decimals: 1250
        // becomes "000000001250".
        controller.startSwiper(DQTransType.TRANS_AMOUNT, "12.5", 30);

        Map<String, String> card = (Map<String, String>) await("onStatusMapped")[0];
        assertEquals("000000001250", reader.amount);
        assertEquals("6222021234567890123", card.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_CARDNUMBER));
        assertEquals("6222021234567890123d2512101000000000", card.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_TRACK2));
        assertEquals("2512", card.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_EXPIRED));
        // Only a magnetic card was presented, so the IC flag comes back as "00".
        assertEquals("00", card.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG));
    }

    @Test
    public void anAnswerWithABadChecksumIsRefused() throws InterruptedException {
        connect();
        // Only the next answer is corrupted; the reader clears the flag once it has sent that
        // answer.
        reader.corruptNextAnswer();
        controller.getBatteryState();

        await("onScanFinished");
        // The corrupted battery answer never reaches the listener as a result; the request ends
        // through onScanFinished instead.
        assertFalse(calls.containsKey("onAddressSelected"));
        awaitReader(() -> !reader.hostAcks.isEmpty());
        // In the host's acknowledgement, bytes 8 and 9 carry the respond code as ASCII: "05" for
        // the refused answer, where a good one is acknowledged with "00".
        assertEquals("05", new String(reader.hostAcks.get(0), 8, 2));
    }

    @Test
    public void loadedKeysGiveThePinBlockAndTheMac() throws Exception {
        connect();
        // Each key step must finish before the next one starts; the reader needs the TMK before
        // the working keys, because it decrypts them under it.
        controller.getLoadKey("00112233445566778899AABBCCDDEEFF");
        assertEquals(101, await("onError")[0]);
        controller.updateMainKey(TMK);
        assertEquals(103, await("onError")[0]);
        controller.updateWorkingKey(underTmk(TAK), underTmk(TDK), underTmk(TPK));
        assertEquals(true, await("onBusyChanged")[0]);
        // The TEK reaches the reader as the same 16 bytes that were given to getLoadKey.
        assertEquals("00112233445566778899AABBCCDDEEFF", BytesUtil.bytesToHex(reader.tek));

        // The PIN block uses the PAN of a swiped card, so a card has to be read before the PIN is
        // asked for.
        swipe();
        reader.pin = "123456";
        controller.getPinBlock(30);
        byte[] block = des("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, TPK,
                BytesUtil.hexToBytes((String) await("onNameSelected")[0]));
        // The reader's PAN field: 0000 and then the 12 digits before the check digit of
        // 6222021234567890123, which are 123456789012.
        byte[] panField = BytesUtil.hexToBytes("0000123456789012");
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        // Undoing the XOR leaves format 0 for PIN 123456: length 06, the digits, and F padding to
        // 16 digits.
        assertEquals("06123456FFFFFFFF", BytesUtil.bytesToHex(block));

        String message = "0200702406C020C09A1119622202123456789012300000000000000880";
        controller.calcMac(message);
        byte[] chained = des("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, TAK,
                Arrays.copyOf(BytesUtil.hexToBytes(message), 32));
        assertEquals(BytesUtil.bytesToHex(Arrays.copyOfRange(chained, 24, 32)), await("onMessage")[0]);
    }

    @Test
    public void aWorkingKeyFailingItsCheckValueIsRefusedAndNoPinBlockComes() throws Exception {
        connect();
        controller.updateMainKey(TMK);
        assertEquals(103, await("onError")[0]);
        // The encrypted key is kept but its 4-byte check value is replaced with zeros, so the
        // reader's check fails and it stores no TPK.
        controller.updateWorkingKey(null, null, underTmk(TPK).substring(0, 32) + "00000000");
        assertEquals(false, await("onBusyChanged")[0]);

        swipe();
        reader.pin = "123456";
        controller.getPinBlock(30);
        // Without a TPK the reader refuses the PIN block, and the refusal arrives as onConnected.
        await("onConnected");
        assertFalse(calls.containsKey("onNameSelected"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void setsTheSnAndTheNameTheReaderReportsAfterwards() throws InterruptedException {
        connect();
        // Both settings are sent before getDeviceInfo, so the info returned already holds the new
        // SN.
        controller.setSN("M2SN20260042");
        controller.setBleName("DQ-8842");
        controller.getDeviceInfo();
        Map<String, String> info = (Map<String, String>) await("onParamsUpdated")[0];
        assertEquals("M2SN20260042", info.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_TERMINALSN));

        // The new name shows on the Bluetooth device because DeviceShadow.getName reads the
        // reader's name field.
        assertEquals("DQ-8842", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).getName());
    }

    @Test
    public void firmwareGoesOutInPacketsWithProgressAndIsInstalled() throws Exception {
        byte[] image = new byte[600];
        // A fixed seed gives the same 600-byte image on every run.
        new Random(7).nextBytes(image);
        connect();
        controller.getOTAStart(firmwareFile(image).getPath());

        awaitReader(() -> reader.installedFirmware != null);
        assertArrayEquals(image, reader.installedFirmware);
        // The 600 bytes travel in three numbered packets, and the reader installs them only when
        // the sizes match.
        assertEquals(3, reader.firmwarePackets);
        // Four progress reports for three packets, evenly spaced up to 100.
        assertEquals(Arrays.<Object>asList(25.0, 50.0, 75.0, 100.0), progress);
    }

    @Test
    public void aCancelledFirmwareUpdateSendsNoMorePackets() throws Exception {
        connect();
        // Set before the update starts, so the proxy cancels at the very first onProgress.
        cancelOtaOnProgress = true;
        controller.getOTAStart(firmwareFile(new byte[1000]).getPath());
        await("onProgress");
        // A battery round trip after the cancel shows the controller has moved on, so any packet
        // it still meant to send would already have arrived.
        controller.getBatteryState();
        await("onAddressSelected");

        // A 1000-byte image gives 20.0 as its first step, and nothing further is reported after
        // the cancel.
        assertEquals(Arrays.<Object>asList(20.0), progress);
        // The cancel lands before the first packet, so the reader neither counted nor installed
        // anything.
        assertEquals(0, reader.firmwarePackets);
        assertEquals(null, reader.installedFirmware);
    }

    @Test
    public void aCancelledSwipeReportsAtOnceAndSwallowsTheEndOfTheWait() throws InterruptedException {
        connect();
        // With a 1-second timeout and no card, the reader answers "no card" after half a second,
        // and the wait ends through onScanFinished.
        controller.startSwiper(DQTransType.TRANS_AMOUNT, "20", 1);
        await("onScanFinished");

        controller.startSwiper(DQTransType.TRANS_AMOUNT, "20", 1);
        // The cancel is reported through onConnected straight away, without waiting for the
        // reader's answer to the pending card request.
        controller.cancelSwiper();
        await("onConnected");
        // The reader handles frames one at a time, so it sees the close only after its card wait
        // ends.
        awaitReader(() -> reader.cardClosed);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper has run again, the late end of the cancelled wait still has not been
        // passed on as onScanFinished.
        assertFalse(calls.containsKey("onScanFinished"));
    }

    @Test
    public void anInsertedIcCardFailsWithoutTheNativeEmvKernel() throws InterruptedException {
        connect();
        // A contact IC card makes the reader answer card type 2 to the next card request.
        reader.presentIcCard(false);
        controller.startSwiper(DQTransType.TRANS_AMOUNT, "20", 30);
        await("onPrintStarted");
        // The failure comes after onPrintStarted, as error 109.
        assertEquals(109, await("onError")[0]);
    }
}
