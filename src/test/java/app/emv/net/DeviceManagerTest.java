/*
 * Drives the DeviceManager singleton through five steps: a call before connecting, a connection,
 * device init, a payment call and release. Every callback is recorded in one ordered list, which
 * proves both which callback each step reaches and the order in which answers arrive.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceManagerTest {

    /**
     * Shared by all the callbacks below, in call order. Its toString is compared at the end.
     */
    private final List<String> calls = new ArrayList<String>();

    /** Overrides only what Fragment_Home_New does: errors must still reach onFailure. */
    private DeviceManager.DeviceCallback failureCallback() {
        return new DeviceManager.DeviceCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                calls.add("success");
            }

            @Override
            public void onFailure(String errCode, String errMessage) {
                calls.add(errCode + " " + errMessage);
            }
        };
    }

    @Test
    public void answersReachWhicheverErrorMethodTheScreenOverrides() {
        DeviceManager manager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        // Consuming before connect must fail at once, through onFailure with code -1.
        manager.consume(new Bundle(), failureCallback());
        manager.connect(new DeviceManager.ConnectionCallback() {
            @Override
            public void onConnected() {
                calls.add("connected");
            }

            @Override
            public void onDisconnected() {
                calls.add("disconnected");
            }
        });
        // After connect, initDevice reports success. The second consume then fails with code 01,
        // both through the same onFailure-only callback.
        manager.initDevice(failureCallback());
        manager.consume(new Bundle(), failureCallback());
        manager.release();
        // Idling the main looper runs whatever was posted to it, so every answer is recorded
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[-1 移动POS服务未连接, connected, success, 01 未支付, disconnected]", calls.toString());
    }
}
