package com.melvelia.ky.printer;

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

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReaderStandIn.DeviceShadow.class)
public class DQSwiperControllerTest {
    private static final String ADDRESS = "20:19:08:01:00:01";

    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    private ReaderStandIn reader;
    private DQSwiperController controller;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = new ReaderStandIn(ADDRESS, "M2-0001", true);
        controller = DQSwiperController.getInstance(RuntimeEnvironment.getApplication());
        controller.setDCSwiperControllerListener((PrinterCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PrinterCallback.class},
                (proxy, method, args) -> {
                    calls.putIfAbsent(method.getName(), args == null ? new Object[0] : args);
                    return null;
                }));
    }

    @After
    public void tearDown() {
        controller.disconnectDevice();
        controller.unRegister();
    }

    /** Waits for the listener call, running the main looper meanwhile, and returns its arguments. */
    private Object[] await(String callback) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] args = calls.remove(callback);
            if (args != null) {
                return args;
            }
            Thread.sleep(10);
        }
        fail("no " + callback);
        return null;
    }

    /** Waits for the reader's side of an exchange. */
    private static void awaitReader(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void connect() throws InterruptedException {
        controller.connectDevice(ADDRESS, 10);
        await("onScanStarted");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scansConnectsReadsTheReaderShowsAQrTextAndGoesHome() throws InterruptedException {
        controller.startScan(null, 10);
        reader.advertise(RuntimeEnvironment.getApplication());
        List<BluetoothDeviceHolder> found = (List<BluetoothDeviceHolder>) await("onDevicesFound")[0];
        assertEquals("M2-0001", found.get(0).getDevice().getName());
        controller.stopScan();
        controller.connectDevice(found.get(0).getDevice().getAddress(), 10);
        await("onScanStarted");
        assertTrue(controller.isConnected());

        controller.getDeviceInfo();
        Map<String, String> info = (Map<String, String>) await("onParamsUpdated")[0];
        assertEquals("M2SN00000001", info.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_TERMINALSN));
        assertEquals("V1.0#102", info.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_fWVersion));

        reader.millivolts = 3712;
        controller.getBatteryState();
        assertEquals("30", await("onAddressSelected")[0]);

        controller.getShowQRCodeText(RuntimeEnvironment.getApplication(), "微信收款", "https://pay.example/q/8841", 60);
        assertEquals(true, await("onPrintChanged")[0]);
        assertEquals("https://pay.example/q/8841", reader.shownQr);
        assertEquals("微信收款", reader.shownText);

        controller.getBackHome();
        awaitReader(() -> reader.home);

        controller.disconnectDevice();
        await("onPrintFinished");
        assertFalse(controller.isConnected());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSwipedCardReturnsTheTrackDataTheReaderSent() throws InterruptedException {
        connect();
        reader.presentMagneticCard("6222021234567890123", "2512", "6222021234567890123d2512101000000000", "");
        controller.startSwiper(DQTransType.TRANS_AMOUNT, "12.5", 30);

        Map<String, String> card = (Map<String, String>) await("onStatusMapped")[0];
        assertEquals("000000001250", reader.amount);
        assertEquals("6222021234567890123", card.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_CARDNUMBER));
        assertEquals("6222021234567890123d2512101000000000", card.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_TRACK2));
        assertEquals("2512", card.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_EXPIRED));
        assertEquals("00", card.get(DQSwiperController.DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG));
    }

    @Test
    public void anAnswerWithABadChecksumIsRefused() throws InterruptedException {
        connect();
        reader.corruptNextAnswer();
        controller.getBatteryState();

        await("onScanFinished");
        assertFalse(calls.containsKey("onAddressSelected"));
        awaitReader(() -> !reader.hostAcks.isEmpty());
        assertEquals("05", new String(reader.hostAcks.get(0), 8, 2));
    }
}
