/*
 * Video helpers for compressing files, grabbing a frame, saving a thumbnail, reading duration, and
 * formatting sizes and durations as text. compressVideo hands the work to MediaTranscoder with a
 * 720p preset and reports through the listener, while compressVideoSync delegates to FfmpegUtils.
 * getVideoThumbPath builds on getVideoPic, scaling the frame and writing it under external
 * storage. The size and duration formatters depend only on a byte count or a number of seconds.
 */
package cn.com.peltevel.fiberhome.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.opensource.androidtranscoder.MediaTranscoder;
import cn.com.peltevel.opensource.androidtranscoder.format.MediaFormatStrategyPresets;

import java.util.HashMap;
import java.util.Locale;

public class VideoUtils {

    /**
     *
     * @param inPath        压缩文件输入绝对路径
     * @param outPatch     压缩文件输出绝对路径
     * @param listener  进度监听器
     */
    public static boolean compressVideo(String inPath, String outPatch, ProgressListener listener) {
        // Returns false only when this call itself throws; otherwise the transcode's outcome
        // reaches the caller through the listener's callbacks.
        try {
            MediaTranscoder.getInstance()
                    .transcodeVideo(inPath,
                    outPatch,
                    MediaFormatStrategyPresets.createAndroid720pStrategy(800 * 1000),
                    listener);
        } catch (Exception e) {
            if (listener != null) {
                // The listener receives the same exception before false is returned, so callers
                // can rely on either signal.
                listener.onTranscodeFailed(e);
            }
            return false;
        }
        return true;
    }

    /**
     *
     * @param inPath        压缩文件输入绝对路径
     * @param outPatch     压缩文件输出绝对路径
     */
    public static boolean compressVideoSync(String inPath, String outPatch) {
        return FfmpegUtils.compressVideoFile(inPath, outPatch);
    }

    /**
     * Lets callers implement the transcoder's listener without referring to MediaTranscoder's
     * type.
     */
    public interface ProgressListener extends MediaTranscoder.Listener {
    }

    /**
     * 获取视频首帧
     *
     * @param path
     */
    public static Bitmap getVideoPic(String path){
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A case-insensitive prefix check sends http and https URLs to the overload that takes
            // a header map, and everything else to the plain path overload.
            if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            // Any failure, including a bad path, is printed and leaves bitmap null, and that null
            // is what the caller receives.
            bitmap = retriever.getFrameAtTime(500); // 取500微秒处的帧
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed on both paths; an exception from
                // release is ignored.
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

    public static String getVideoSize(long size) {
        // Example: 1572864 bytes gives 1.5, formatted as "1.50M". Only a size of 0 takes the "0M"
        // branch, so 1 byte gives "0.00M".
        double mbCnt = size / 1024.0 / 1024.0;
        if (mbCnt == 0) {
            return "0M";
        } else {
            return String.format("%.2f", mbCnt) + "M";
        }
    }

    public static String getVideoSizeFull(long size) {
        double mbCnt = size / 1024.0;
        // Example: 500 gives "500byte", 2048 gives "2.00K" and 1572864 gives "1.50M"; each unit is
        // 1024 of the one below.
        if (mbCnt < 1) {
            return size + "byte";
        }
        mbCnt = mbCnt / 1024.0;
        if (mbCnt < 1) {
            return String.format("%.2f", size / 1024.0) + "K";
        } else {
            return String.format("%.2f", mbCnt) + "M";
        }
    }

    public static String getVideoDuration(long duration) {
        // duration is in seconds. Example: 3725 gives hour 1, minute 2 and second 5, producing
        // "1:02:05"; 65 gives "01:05" with no hour part.
        int minCnt = (int) (duration / 60 % 60);
        int hourCnt = (int) ((duration / 60) / 60);
        int secCnt = (int) (duration % 60);
        String result = "";
        if (hourCnt > 0) {
            result += String.valueOf(hourCnt);
            result += ":";
        }
        if (minCnt > 0) {
            if (minCnt < 10) {
                result += "0";
            }
            result += String.valueOf(minCnt);
            result += ":";
        } else {
            result += "00:";
        }
        if (secCnt > 0) {
            if (secCnt < 10) {
                result += "0";
            }
            result += String.valueOf(secCnt);
        } else {
            result += "00";
        }
        return result;
    }

    public static String formatVideoDuration(long duration) {
        int minCnt = (int) (duration / 60 % 60);
        int hourCnt = (int) ((duration / 60) / 60);
        int secCnt = (int) (duration % 60);
        StringBuilder str = new StringBuilder("");
        if (hourCnt > 0) {
            str.append(String.valueOf(hourCnt)).append(":");
        }
        if (minCnt > 0) {
            if (minCnt < 10) {
                str.append("0");
            }
            str.append(String.valueOf(minCnt)).append(":");
        } else {
            str.append("00:");
        }
        // Zero seconds also goes through this branch, and the padding turns it into "00", the same
        // text getVideoDuration produces.
        if (secCnt >= 0) {
            if (secCnt < 10) {
                str.append("0");
            }
            str.append(String.valueOf(secCnt));
        } else {
            str.append("00");
        }
        return str.toString();
    }

    /**
     * 格式化时长
     *
     * @param duration 秒
     */
    public static String formatVideoDur(long duration) {
        int hour = (int) ((duration / 60) / 60);
        // Example: 3725 seconds gives 1, 2 and 5, producing "1:02:05"; 125 seconds has hour 0 and
        // gives "02:05".
        int minute = (int) ((duration % 3600) / 60);
        int seconds = (int) ((duration % 3600) % 60);
        String videoDuration = "";
        if (hour == 0) {
            videoDuration = String.format("%02d:%02d", minute, seconds).toString();
        } else {
            videoDuration = String.format("%d:%02d:%02d", hour, minute, seconds).toString();
        }

        return videoDuration;
    }

    public static String getVideoThumbPath(String videoPath) {
        Bitmap coverImg = getVideoPic(videoPath);
        Bitmap thumImg = coverImg;
        // The frame is scaled only when it is wider than 480, and then stretched to exactly 480 by
        // 360 regardless of its aspect ratio; narrower frames are saved at their own size.
        YqSize thumSize = new YqSize(480, 360);
        if (thumSize.width < coverImg.getWidth()) {
            thumImg = Bitmap.createScaledBitmap(coverImg,
                    thumSize.width,
                    thumSize.height,
                    true);
        }
        String suffix = ".jpeg";
        // The file name comes from BaseUtils.get20SeqNum and sits at the top of external storage
        // with a .jpeg suffix.
        String picurl = Environment.getExternalStorageDirectory() + "/" +
                BaseUtils.get20SeqNum() + suffix;
        ImageUtil.saveImage(thumImg, picurl, suffix);
        return picurl;
    }

    /*获取视频长度*/
    public static int getVideoLength(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is in milliseconds, and integer division truncates it, so
            // 90500 becomes 90 seconds.
            return (int) (Long.parseLong(duration) / 1000);
        } finally {
            try {
                media.release();
            } catch (Exception ex) {
            }
        }
    }
}
