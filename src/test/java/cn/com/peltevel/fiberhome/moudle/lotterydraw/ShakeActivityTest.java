/*
 * Drives the shake screen with fake accelerometer readings and checks, through a private flag,
 * that a shake leads to a draw.
 */
package cn.com.peltevel.fiberhome.moudle.lotterydraw;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import cn.com.peltevel.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

public class ShakeActivityTest extends AppTestBase {
    @Test
    public void shakingDrawsOnce() throws Exception {
        login();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow sensor manager before the activity opens, so the
        // activity has a sensor to listen to, and any sound it plays gets media info from the
        // provider.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShakeActivity a = open(ShakeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShakeActivity.class));
        // Two readings 100 ms apart: one at rest, then one with 30 on both x and y.
        for (float v : new float[]{0, 30}) {
            Thread.sleep(100);
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{v, v, 0}).build());
        }
        Field drawn = ShakeActivity.class.getDeclaredField("isSuccess");
        drawn.setAccessible(true);
        waitFor("the draw", () -> drawn.getBoolean(a));
    }
}
