/*
 * Detects a shake from accelerometer readings and reports it by vibrating and calling an
 * OnShakeListener. start registers this object for accelerometer events and fetches the vibrator,
 * stop unregisters it. Each event passes through onSensorChanged to sensorChanged, which applies
 * the threshold and the time gap kept in lastUpdateTime.
 */
package cn.ixtato.icctv.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeListener implements SensorEventListener {
    private static final int SPEED_THRESHOLD = 3000;// 灵敏度
    private static final int UPDATE_INTERVAL_TIME = 1500;// 两次检测的时间间隔
    /**
     * Compared with the absolute value of each axis reading, in m/s² as the accelerometer reports
     * them.
     */
    private static final int SHAKE_NUM = 18;// 加速度阈值
    private SensorManager sensorManager;// 传感器管理器
    private Sensor sensor;// 加速器
    private OnShakeListener onShakeListener;// 接口
    private Context mContext;// 上下文
    private long lastUpdateTime;// 上次晃动的时间
    private Vibrator mVibrator;// 手机震动
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * Only stores the context; nothing is registered until start, and a listener should be set
     * first because a shake calls onShakeListener without a null check.
     */
    public ShakeListener(Context context) {
        mContext = context;
    }


    /**
     * 启动传感器
     */
    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // 获得加速度传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 注册
        if (sensor != null) {
            // Registration happens only when an accelerometer exists, so on a device without one
            // no shake is reported.
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        mVibrator = (Vibrator) mContext
        .getSystemService(Context.VIBRATOR_SERVICE);
    }


    /**
     * 停止传感器
     */
    public void stop() {
        // 注销
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }


    /**
     * 设置晃动动作
     * 
     * @param listener
     */
    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }


    /**
     * 检测晃动并触发回调
     * 
     * @param event
     */
    private void sensorChanged(SensorEvent event) {
        // 获得x,y,z轴加速度
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Any single axis beyond 18 counts: readings (2, 19.5, 9.8) pass on the y axis, while
            // (12, 12, 12) do not.
            if ((Math.abs(values[0]) > SHAKE_NUM || Math.abs(values[1]) > SHAKE_NUM || Math
                    .abs(values[2]) > SHAKE_NUM)) {
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastUpdateTime;
                // Shakes within 1500 ms of the last accepted one are dropped; lastUpdateTime
                // starts at 0, so the first shake passes.
                if (timeInterval < UPDATE_INTERVAL_TIME)
                    return;
                lastUpdateTime = currentUpdateTime;
               
                mVibrator.vibrate(200);
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorChanged(event);
    }

    public interface OnShakeListener {

        public abstract void onShake();
    }
}
