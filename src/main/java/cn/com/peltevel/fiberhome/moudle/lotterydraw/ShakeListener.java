/*
 * Listens to the accelerometer and turns the change between samples into a shake signal. Events
 * that arrive less than 70 ms after the last accepted one are dropped. From the others it computes
 * X and Y rates per second. A shake is reported only when both rates are large, with each clamped
 * to a magnitude between 100 and 200. onStopShake is reported once when the motion drops back. The
 * constructor registers at once, and start and stop register and unregister the listener.
 */
package cn.com.peltevel.fiberhome.moudle.lotterydraw;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇动检测类
 */
public class ShakeListener implements SensorEventListener {

    // 速度阈值
    private static final int SPEED_SHRESHOLD = 1500;
    // 两次检测的时间间隔
    private static final int UPTATE_INTERVAL_TIME = 70;
    // 传感器管理器
    private SensorManager sensorManager;
    // 传感器
    private Sensor sensor;

    // 重力感应监听器
    private OnShakeListener onShakeListener;
    // 上下文
    private Context mContext;
    // 手机上一个位置时重力感应坐标
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * True after onShake, so onStopShake fires only once per shake episode; stop also clears it.
     */
    private boolean flag;

    // 上次检测时间
    private long lastUpdateTime;


    // 构造器
    public ShakeListener(Context c) {
        // 获得监听对象
        mContext = c;
        start();
    }

    // 开始
    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // 获得重力传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        }
        // 注册
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // 停止检测
    public void stop() {
        if (flag) {
            flag = false;
        }
        // Relies on start having set sensorManager, which the constructor ensures.
        sensorManager.unregisterListener(this);
    }

    // 设置重力感应监听器
    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    // 重力感应器感应获得变化数据
    public void onSensorChanged(SensorEvent event) {
        // 现在检测时间
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME)
            return;
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime;
        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // On the first event lastUpdateTime is 0, so the interval is huge and the computed speeds
        // are close to zero; no shake is reported.
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // 将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;

        // 计算x、y方向的移动速度
        float speedX = deltaX / timeInterval * 1000;
        // Units per second. For example, deltaX 8 over 70 ms gives 8 / 70 * 1000 ≈ 114.
        float speedY = deltaY / timeInterval * 1000;

        // Both axes must move: X needs a magnitude strictly above 80 and Y needs 80 or more.
        if ((Math.abs(speedX) > 80) && (Math.abs(speedY) >= 80)) {
            // Either +1 or -1; speedX cannot be zero here because its magnitude is above 80.
            int xDirection = (int) (Math.abs(speedX) / speedX);
            int yDirection = (int) (Math.abs(speedY) / speedY);

            // Clamps the magnitude into [100, 200] and keeps the sign: 114 stays 114, 400 becomes
            // 200, and -90 becomes -100.
            if (Math.abs(speedX) > 200) {
                speedX = 200 * xDirection;
            }
            if (Math.abs(speedX) < 100) {
                speedX = 100 * xDirection;
            }
            if (Math.abs(speedY) > 200) {
                speedY = 200 * yDirection;
            }
            if (Math.abs(speedY) < 100) {
                speedY = 100 * yDirection;
            }
            flag = true;
            onShakeListener.onShake(speedX, speedY);
        } else {
            // Fires only on the first quiet sample after a shake, because flag is cleared right
            // after.
            if (flag) {
                onShakeListener.onStopShake();
                flag = false;
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // 摇动监听接口
    public interface OnShakeListener {

        /**
         * x and y are the clamped speeds, each with a magnitude from 100 to 200.
         */
        public void onShake(float x, float y);

        public void onStopShake();
    }

}
