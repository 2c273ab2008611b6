/*
 * Reads the accelerometer and reports to a TiltListener the median of the last five x and y
 * readings, which damps single spikes. setListening registers or unregisters this object with the
 * SensorManager. Each sensor event then updates the rolling histories and calls onTilt if a
 * listener is set.
 */
package com.renberio.camtechfpv;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public class TiltSensor implements SensorEventListener {

    public final String sensorName = "Accelerate";
    public Sensor sensor;
    public SensorManager sensorManager;
    public Context context;

    public int sampleCount = 0;
    public final static int HISTORY_SIZE = 5;

    public float[] xHistory = new float[HISTORY_SIZE]; //保存每一个采样
    public float[] yHistory = new float[HISTORY_SIZE];

    public TiltListener listener = null;

    public interface TiltListener {
        void onTilt(float xResult, float yResult);
    }

    public TiltSensor(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Selection sort into descending order, in place. A null array or one with fewer than two
     * elements is left unchanged.
     */
    public final void sortDescending(float[] arr) {
        int len = 0;
        if (arr == null || (len = arr.length) < 2)
            return;
        for (int ii = 0; ii < len - 1; ii++) {
            int jo = ii;
            for (int jj = ii + 1; jj < len; jj++) {
                if (arr[jo] < arr[jj]) {
                    jo = jj;
                }
            }
            if (jo != ii) {
                float tmp = arr[ii];
                arr[ii] = arr[jo];
                arr[jo] = tmp;
            }
        }
    }

    public void setListening(boolean aListen) {

        // On a device without an accelerometer, both registering and unregistering only show a
        // toast.
        if (sensor == null) {
            Toast.makeText(context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
            return;
        }

        if (aListen == true) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] sensorResult = event.values;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            sampleCount++;
            // The count is incremented first, so the first sample goes to slot 1. The unset slots
            // stay at 0 and take part until filled. Copies are sorted, so each write replaces the
            // oldest sample.
            xHistory[(sampleCount) % HISTORY_SIZE] = sensorResult[0];
            yHistory[(sampleCount) % HISTORY_SIZE] = sensorResult[1];
            float[] xSorted = xHistory.clone();
            float[] ySorted = yHistory.clone();
            sortDescending(xSorted);
            sortDescending(ySorted);
            if (listener != null) {
                // Index HISTORY_SIZE / 2 = 2 is the middle of five sorted values, which is the
                // median. An x history of {3, 1, 4, 1, 5} sorts to {5, 4, 3, 1, 1} and reports 3.
                listener.onTilt(xSorted[HISTORY_SIZE / 2], ySorted[HISTORY_SIZE / 2]);
            }
        }
    }
}
