/*
 * Turns accelerometer readings into one of four orientation codes. The code is kept in a static
 * field, so any code can read the latest value through getDirection without holding the listener.
 * A caller creates an instance and calls start to register it with the default accelerometer, then
 * stop to unregister it. Between those calls, onSensorChanged rewrites the shared code on every
 * reading that has enough tilt.
 */
package com.quateza.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 由重力方向判断手机朝向：0 左侧朝下横放，1 竖直，2 右侧朝下横放，3 倒置。
 * start() 后开始监听，getDirection() 读最近一次的朝向
 */
public class Accelerometer implements SensorEventListener {

    /**
     * 两个方向的重力分量都小于此值时（接近平放）保持上一次的朝向
     */
    private static final float MIN_GRAVITY = 3f;

    /**
     * Shared by every instance. It starts at 1 (upright) and keeps its last value while no
     * listener is registered.
     */
    private static int direction = 1;

    private final SensorManager sensorManager;

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static int getDirection() {
        return direction;
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer nothing is registered, and direction never changes
        // from its current value.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // Example: x=1, y=2 leaves direction as it was, because both are under 3. x=-8, y=2 gives
        // 2, because |x| is larger and x is negative.
        if (Math.abs(x) > MIN_GRAVITY || Math.abs(y) > MIN_GRAVITY) {
            if (Math.abs(x) > Math.abs(y)) {
                direction = x > 0 ? 0 : 2;
            } else {
                direction = y > 0 ? 1 : 3;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
