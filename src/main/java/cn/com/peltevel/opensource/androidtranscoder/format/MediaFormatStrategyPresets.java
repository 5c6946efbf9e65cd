package cn.com.peltevel.opensource.androidtranscoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Ready-made output formats.
 */
public class MediaFormatStrategyPresets {

    /**
     * H.264 video no larger than 1280x720 (the picture's sides kept in proportion, in multiples of
     * 16), at the given bit rate, 30 frames a second and a key frame every 3 seconds; the audio is
     * kept as it is.
     */
    public static MediaFormatStrategy createAndroid720pStrategy(final int bitrate) {
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat input) {
                int w = input.getInteger(MediaFormat.KEY_WIDTH);
                int h = input.getInteger(MediaFormat.KEY_HEIGHT);
                float scale = Math.min(1f, Math.min(1280f / Math.max(w, h), 720f / Math.min(w, h)));
                int outW = Math.max(16, Math.round(w * scale / 16f) * 16);
                int outH = Math.max(16, Math.round(h * scale / 16f) * 16);
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outW, outH);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat input) {
                return null;
            }
        };
    }
}
