package cn.com.peltevel.fiberhome.util;

import android.hardware.Camera;

import java.util.List;

/**
 * Chooses camera sizes: the smallest size at least as wide as the screen (sizes are landscape,
 * so their height is compared with the portrait screen width), else the largest.
 */
public class MyCamParaUtils {

    private static MyCamParaUtils instance;

    public static synchronized MyCamParaUtils getInstance() {
        if (instance == null) {
            instance = new MyCamParaUtils();
        }
        return instance;
    }

    public Camera.Size getPreviewSize(List<Camera.Size> sizes, int minWidth) {
        return choose(sizes, minWidth);
    }

    public Camera.Size getPictureSize(List<Camera.Size> sizes, int minWidth) {
        return choose(sizes, minWidth);
    }

    private Camera.Size choose(List<Camera.Size> sizes, int minWidth) {
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size s : sizes) {
            if (largest == null || s.width * s.height > largest.width * largest.height) {
                largest = s;
            }
            if (s.height >= minWidth && (best == null || s.width * s.height < best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : largest;
    }
}
