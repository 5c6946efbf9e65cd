package cn.com.peltevel.fiberhome.common.videoplayer;

/**
 * File names of downloaded media.
 */
public class FileUtils {

    /**
     * The last part of a path or URL, without its query: "http://h/a/b.mp4?x=1" gives "b.mp4".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        int end = url.indexOf('?');
        String path = end >= 0 ? url.substring(0, end) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
