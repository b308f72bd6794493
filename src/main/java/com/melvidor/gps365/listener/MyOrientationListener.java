package com.melvidor.gps365.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听：start() 后把手机朝向角度（0~360，正北为 0）回调给 OnOrientationListener，stop() 注销。
 */
public class MyOrientationListener implements SensorEventListener {

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }

    private final Context mContext;
    private SensorManager mSensorManager;
    private OnOrientationListener mOnOrientationListener;
    private float lastX;

    public MyOrientationListener(Context context) {
        this.mContext = context;
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        this.mOnOrientationListener = listener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = event.values[SensorManager.DATA_X];
            // 变化超过 1 度才回调
            if (Math.abs(x - lastX) > 1.0 && mOnOrientationListener != null) {
                mOnOrientationListener.onOrientationChanged(x);
            }
            lastX = x;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
