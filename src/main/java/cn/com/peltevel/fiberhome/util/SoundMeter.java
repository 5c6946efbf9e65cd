/*
 * Gives the voice clip folder under youqu/voice/ on external storage, creating it on each call,
 * and checks whether a named file exists in it.
 */
package cn.com.peltevel.fiberhome.util;

import java.io.File;

/**
 * Where chat voice clips are kept.
 */
public class SoundMeter {

    public static String getChatVoiceSavePath() {
        File dir = new File(SDCardUtils.getSDCardPath() + "youqu/voice/");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean isDownloadedVideo(String name) {
        return new File(getChatVoiceSavePath(), name).exists();
    }
}
