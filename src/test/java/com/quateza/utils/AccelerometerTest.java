/*
 * Checks that Accelerometer turns the gravity on the x and y axes into a direction from 0 to 3,
 * kept in a static field that getDirection reads. Events are handed straight to onSensorChanged,
 * so no sensor registration is involved.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccelerometerTest {

    /**
     * z is always 0, so only the x and y gravity decide the direction.
     */
    private static void tilt(Accelerometer accelerometer, float x, float y) {
        accelerometer.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 0f}).build());
    }

    /** ScanTakeBankActivity takes the front-camera photo only in direction 1 (upright). */
    @Test
    public void gravityGivesTheDirectionTheBankCardShotChecks() {
        Accelerometer accelerometer = new Accelerometer(RuntimeEnvironment.getApplication());
        // Gravity along +y gives 1, +x gives 0, -x gives 2 and -y gives 3; the weaker axis of 1
        // does not change the result.
        tilt(accelerometer, 0f, 9.8f);
        assertEquals(1, Accelerometer.getDirection());
        tilt(accelerometer, 9.8f, 1f);
        assertEquals(0, Accelerometer.getDirection());
        tilt(accelerometer, -9.8f, 1f);
        assertEquals(2, Accelerometer.getDirection());
        tilt(accelerometer, 0f, -9.8f);
        assertEquals(3, Accelerometer.getDirection());
        tilt(accelerometer, 1f, 1f); // lying flat keeps the last direction
        assertEquals(3, Accelerometer.getDirection());
    }
}
