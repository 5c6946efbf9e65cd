/*
 * Wraps a native ffmpeg-based transcoder. A static block loads the shared libraries once when the
 * class loads. Each public method builds an ffmpeg-style argument vector and passes it, with its
 * length, to the native ffmpegcore, treating a return of 0 as success. If any library fails to
 * load, isFfmpegLoaded is cleared, a TCAgent event carrying the device model is recorded, and
 * every method returns false without touching native code.
 */
package cn.com.peltevel.fiberhome.util;

import android.os.Build;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.MyApplication;

import com.tendcloud.tenddata.TCAgent;

public class FfmpegUtils {
    private static final String TAG = "FfmpegUtils";

    public static boolean isFfmpegLoaded = true;
    /**
     * ac is the argument count and av the argument array, laid out like a C main's argc and argv.
     */
    public native static int ffmpegcore(int ac, String[] av);

    static {
        // Libraries load in dependency order, since each must follow the ones it links against.
        // The first failure skips the rest.
        try {
            System.loadLibrary("avutil-54");
            System.loadLibrary("swresample-1");
            System.loadLibrary("swscale-3");
            System.loadLibrary("avcodec-56");
            System.loadLibrary("avformat-56");
            System.loadLibrary("avfilter-5");
            System.loadLibrary("avdevice-56");
            System.loadLibrary("sfftranscoder");
            Log.d(TAG, "ffmpeg loaded");
        } catch (Exception e) {
            isFfmpegLoaded = false;
            TCAgent.onEvent(MyApplication.getContext(),"加载视频剪切库异常",Build.MODEL);
            Log.d(TAG, "ffmpeg load exception");
            e.printStackTrace();
        } catch (Error error) {
            isFfmpegLoaded = false;
            TCAgent.onEvent(MyApplication.getContext(),"加载视频剪切库错误",Build.MODEL);
            Log.d(TAG, "ffmpeg load error");
            error.printStackTrace();
        }
    }

    /**
     * 压缩视频文件
     * @param inputFileName 输入文件的文件名
     * @param outputFileName 压缩后的输出文件名
     */
    public static boolean compressVideoFile(String inputFileName, String outputFileName) {
        if(!isFfmpegLoaded) {
            return false;
        }
        // "ffmpeg" fills the argv[0] slot. "-b 1000000" sets a video bitrate of 1,000,000 bit/s,
        // and the audio stream is copied unchanged.
        String av[] = {"ffmpeg", "-i", inputFileName, "-b", "1000000", "-acodec", "copy", outputFileName};
        Integer ac = av.length;
        return ffmpegcore(ac, av) == 0;
    }

    /**
     * 剪切视频文件
     * @param inputFileName 输入文件的文件名
     * @param outputFileName 裁剪后的输出文件名
     */
    public static boolean cropVideoFile(String inputFileName, String outputFileName, int width, int height, int crop_x, int crop_y) {
        if(!isFfmpegLoaded) {
            return false;
        }
        // The crop filter takes width:height:x:y, so 480, 480, 0 and 80 give "crop=480:480:0:80",
        // with a 900,000 bit/s video bitrate.
        String av[] = {"ffmpeg", "-i", inputFileName, "-b", "900000", "-vf",
                "crop=" + width + ":" + height + ":" + crop_x + ":" + crop_y, "-acodec", "copy", outputFileName};
        Integer ac = av.length;
        return ffmpegcore(ac, av) == 0;
    }
}
