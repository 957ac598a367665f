/*
 * Turns accelerometer readings into shake and idle events for one listener. Each reading's total
 * force in g is checked against the threshold. lastShakeTime and shaking carry state between
 * readings, so a burst of shakes gives one idle report, sent only when a later calm reading
 * arrives. pause clears the shaking flag, so no idle report follows a pause.
 */
package shuffle;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer from creation on. A jolt above 2.7 g is a shake, reported at most
 * once a second; three seconds without one after a shake are reported as idle.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_INTERVAL_MS = 1000;
    private static final long IDLE_AFTER_MS = 3000;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private Listener listener;
    private long lastShakeTime;
    /**
     * True from a reported shake until the idle report or a pause.
     */
    private boolean shaking;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null without a sensor manager or accelerometer, and then resume registers nothing.
        accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        resume();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void resume() {
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void pause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        shaking = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest this is about 1 g, so a still phone never passes 2.7.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        long now = SystemClock.elapsedRealtime();
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            // Shakes within a second of the last reported one are dropped. For example, jolts at
            // 0, 400 and 1000 ms report at 0 and 1000.
            if (now - lastShakeTime >= SHAKE_INTERVAL_MS) {
                lastShakeTime = now;
                shaking = true;
                if (listener != null) {
                    listener.onShake();
                }
            }
        } else if (shaking && now - lastShakeTime > IDLE_AFTER_MS) {
            // Idle needs a calm reading more than three seconds after the last reported shake.
            // Without sensor events, nothing is reported.
            shaking = false;
            if (listener != null) {
                listener.onIdle();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface Listener {
        void onShake();

        void onIdle();
    }
}
