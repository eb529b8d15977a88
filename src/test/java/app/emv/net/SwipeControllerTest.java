package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.melvelia.pos.datahub.protocol.ReaderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReaderStandIn.DeviceShadow.class)
public class SwipeControllerTest {

    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    private Object[] await(String callback) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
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

    @Test
    @SuppressWarnings("unchecked")
    public void connectsThroughClassicBluetoothAndReadsTheDeviceInfo() throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderStandIn box = new ReaderStandIn("20:19:08:02:00:07", "QR-0007", false);
        SwipeController controller = new SwipeController(RuntimeEnvironment.getApplication());
        controller.setSwipeListener((SwipeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SwipeListener.class}, (proxy, method, args) -> {
                    calls.putIfAbsent(method.getName(), args == null ? new Object[0] : args);
                    return null;
                }));

        controller.connectDevice(box.address, 10);
        await("onConnected");
        assertTrue(controller.isBlueManagerReady());
        assertEquals(box.address, controller.getDevice().getAddress());

        controller.getDeviceInfo();
        Map<String, String> info = (Map<String, String>) await("onDeviceInfo")[0];
        assertEquals("V1.0#102", info.get("FIRMARE_VERSION"));
        controller.reset();
    }
}
