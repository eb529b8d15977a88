/*
 * Drives SwipeController against a ReaderStandIn box over classic Bluetooth and BLE. It covers
 * scanning and connecting, device info, QR display, payer-code reads, cancel, and refused
 * commands. All listener callbacks land in one map through a proxy, and tests wait for a callback
 * by name with await. await advances the main looper's clock and real time together. Tests that
 * change static ProtocolConstants flags restore them afterwards.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.provider.Settings;

import com.alvadex.libqrcode.model.DcBlueDevice;
import com.melvelia.pos.datahub.protocol.ReaderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReaderStandIn.DeviceShadow.class)
public class SwipeControllerTest {
    private static final String ADDRESS = "20:19:08:02:00:07";

    /**
     * Maps each callback name to its first arguments. It is concurrent because callbacks may
     * arrive on threads other than the test's.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    private ReaderStandIn box;
    private SwipeController controller;

    @Before
    public void setUp() {
        // Bluetooth is on and location mode is 3 (high accuracy) before each test. The refusal
        // test turns location off to see a scan end.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "location_mode", 3);
        // The box answers at ADDRESS under the name QR-0007.
        box = new ReaderStandIn(ADDRESS, "QR-0007", false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // reset releases whatever the test left open, so nothing carries over into the next
            // test.
            controller.reset();
        }
    }

    /** The controller as a host app builds it, reporting to both listeners. */
    private void start() {
        controller = new SwipeController(RuntimeEnvironment.getApplication());
        // One dynamic proxy serves as both listener types, so callbacks from either interface land
        // in the same map.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SwipeListener.class, BlueDeviceListener.class}, (proxy, method, args) -> {
                    // putIfAbsent keeps the first arguments of a repeated callback until await
                    // removes them. A call with no arguments is stored as an empty array, so
                    // containsKey still sees it.
                    calls.putIfAbsent(method.getName(), args == null ? new Object[0] : args);
                    return null;
                });
        controller.setSwipeListener((SwipeListener) listener);
        controller.setBlueListener((BlueDeviceListener) listener);
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds. */
    private static void awaitThat(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds. The looper clock advances alongside a
        // real sleep, so posted delays and background threads both move on.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Object[] await(String callback) throws InterruptedException {
        awaitThat(() -> calls.containsKey(callback));
        // Removing the entry makes a later await for the same name wait for a fresh call.
        return calls.remove(callback);
    }

    private void connect() throws InterruptedException {
        // Connects by address with a timeout argument of 10, then waits for onConnected.
        controller.connectDevice(ADDRESS, 10);
        await("onConnected");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void connectsThroughClassicBluetoothAndReadsTheDeviceInfo() throws InterruptedException {
        start();
        connect();
        assertTrue(controller.isBlueManagerReady());
        assertEquals(box.address, controller.getDevice().getAddress());

        controller.getDeviceInfo();
        Map<String, String> info = (Map<String, String>) await("onDeviceInfo")[0];
        // The map key is spelled FIRMARE_VERSION.
        assertEquals("V1.0#102", info.get("FIRMARE_VERSION"));
    }

    @Test
    public void findsTheBoxShowsTheMerchantsCodeReadsTheBatteryAndDisconnects() throws InterruptedException {
        start();
        // The box's name, QR-0007, begins with the filter QR.
        controller.startScan(new String[]{"QR"}, 5);
        await("onScanStarted");
        // The box advertises only after onScanStarted, so the scan is already running when the box
        // appears.
        box.advertise(RuntimeEnvironment.getApplication());
        DcBlueDevice found = (DcBlueDevice) await("onDeviceFound")[0];
        assertEquals("QR-0007", found.getDeviceName());
        controller.connectDevice(found.getAddress(), 10);
        await("onConnected");

        controller.showQRCode("微信收款 https://pay.example/q/31", "1", 30);
        // The display is confirmed through onTransResult with true, and the box holds exactly the
        // text that was sent.
        assertEquals(true, await("onTransResult")[0]);
        assertEquals("微信收款 https://pay.example/q/31", box.shownQr);
        box.millivolts = 3712;
        // getBatteryStatus answers directly with the box's millivolts, not through a callback.
        assertEquals(3712, controller.getBatteryStatus());

        controller.disconnectDevice();
        // Disconnecting finishes asynchronously, so the test waits for the ready flag to drop.
        awaitThat(() -> !controller.isBlueManagerReady());
    }

    @Test
    public void aScanningBoxReadsThePayersCodeAndACancelEndsTheScan() throws InterruptedException {
        // qrMode is set before connecting, and getQrCodeStatus later reports it back as 1.
        box.qrMode = 1;
        start();
        connect();
        controller.getQrCodeStatus();
        assertEquals(1, await("onQrCodeStatus")[0]);

        box.presentPayerCode("284012345678901234");
        controller.getQRCode(30);
        assertEquals("284012345678901234", await("onQrCode")[0]);

        // The first read must finish before the second starts. The second read is cancelled only
        // once it is busy, so cancelTrans meets a running read and ends it with 1009.
        awaitThat(() -> !controller.isBusy());
        controller.getQRCode(30);
        awaitThat(controller::isBusy);
        controller.cancelTrans();
        assertEquals("1009", await("onError")[0]);
    }

    @Test
    public void commandsTheBoxCannotTakeAreRefused() throws InterruptedException {
        start();
        // Without a connection, getDeviceInfo reports onDisconnected instead of device info.
        controller.getDeviceInfo();
        await("onDisconnected");
        // Location mode 0 turns location off, and a scan started then ends with onScanEnded.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "location_mode", 0);
        controller.startScan(null, 5);
        await("onScanEnded");

        connect();
        controller.getQRCode(30);
        // With the box's default qrMode, a payer-code read is refused with 2011.
        assertEquals("2011", await("onError")[0]);
        StringBuilder tooLong = new StringBuilder();
        // Six copies of the 20-character URL give 120 characters, past the 100 the loop tests
        // against.
        while (tooLong.length() <= 100) {
            tooLong.append("https://pay.example/");
        }
        controller.showQRCode(tooLong.toString(), "1", 30);
        // showQRCode refuses the long text with 1009, and nothing reaches the box.
        assertEquals("1009", await("onError")[0]);
        assertEquals(null, box.shownQr);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void overBleItScansConnectsAndReadsTheDeviceInfo() throws InterruptedException {
        // These static flags select BLE for this test. The finally block restores them, so other
        // tests keep the classic settings.
        ProtocolConstants.enableFlagA = true;
        ProtocolConstants.enableFlagB = true;
        ProtocolConstants.enableFlagD = false;
        try {
            start();
            controller.startScan(null, 5);
            box.advertiseLe();
            DcBlueDevice found = (DcBlueDevice) await("onDeviceFound")[0];
            assertEquals("QR-0007", found.getDeviceName());
            controller.connectDevice(found.getAddress(), 10);
            await("onConnected");

            controller.getDeviceInfo();
            Map<String, String> info = (Map<String, String>) await("onDeviceInfo")[0];
            assertEquals("M2SN00000001", info.get("TERMINALSN"));
            // Resets here while the BLE flags still hold. Nulling the field stops tearDown from
            // resetting a second time after the flags are restored.
            controller.reset();
            controller = null;
        } finally {
            ProtocolConstants.enableFlagA = false;
            ProtocolConstants.enableFlagB = false;
            ProtocolConstants.enableFlagD = true;
        }
    }
}
