/*
 * One shared instance runs every transcode on a single background thread, one job after another,
 * and posts each listener call through a main-looper Handler. transcode first probes the input for
 * its first video and audio tracks and asks the strategy for a video output format. It then either
 * copies the video samples as they are (null format) or passes them through encodeVideo's decoder,
 * plane scaler and encoder. The audio samples are copied afterwards in a second pass. All muxer
 * tracks must be added before the muxer starts, which is why encodeVideo adds both tracks once the
 * encoder's output format is known.
 */
package cn.com.peltevel.opensource.androidtranscoder;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import cn.com.peltevel.opensource.androidtranscoder.format.MediaFormatStrategy;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Re-encodes a video file with MediaCodec on a thread of its own: the video track is decoded,
 * scaled to the strategy's size and encoded in its format; the audio track is copied (or the video
 * too, when the strategy keeps it). The listener hears of progress and the end on the main thread.
 */
public class MediaTranscoder {
    /**
     * Wait for each dequeue call, in microseconds (10 ms), so the loop returns to check the other
     * codec and interruption instead of blocking.
     */
    private static final long TIMEOUT_US = 10000;
    private static MediaTranscoder instance;
    /**
     * A single worker thread, so a second transcodeVideo call waits until the first one has
     * finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Listener {
        /** progress: 0 to 1, or negative when the length is unknown. */
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    /**
     * Created lazily under the class lock, so all callers share one executor and their jobs run in
     * order.
     */
    public static synchronized MediaTranscoder getInstance() {
        if (instance == null) {
            instance = new MediaTranscoder();
        }
        return instance;
    }

    public Future<Void> transcodeVideo(final String inPath, final String outPath, final MediaFormatStrategy strategy, final Listener listener) {
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    transcode(inPath, outPath, strategy, listener);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted only after transcode has stopped and released the muxer, so
                            // the output file is finished when the listener hears of it.
                            listener.onTranscodeCompleted();
                        }
                    });
                } catch (final InterruptedException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeCanceled();
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(e);
                        }
                    });
                    // Rethrown so that Future.get also reports the failure, wrapped in an
                    // ExecutionException.
                    throw e;
                }
                return null;
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void transcode(String inPath, String outPath, MediaFormatStrategy strategy, final Listener listener) throws Exception {
        // A short-lived extractor used only to read the track formats. It is released before the
        // copies start, and each copy opens its own extractor.
        MediaExtractor probe = new MediaExtractor();
        int videoIndex = -1, audioIndex = -1;
        MediaFormat videoIn, audioIn;
        try {
            probe.setDataSource(inPath);
            // Only the first video track and the first audio track are kept; any other tracks are
            // left out of the output.
            for (int i = 0; i < probe.getTrackCount(); i++) {
                String mime = probe.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (videoIndex < 0 && mime.startsWith("video/")) {
                    videoIndex = i;
                } else if (audioIndex < 0 && mime.startsWith("audio/")) {
                    audioIndex = i;
                }
            }
            if (videoIndex < 0) {
                throw new IOException("no video track in " + inPath);
            }
            videoIn = probe.getTrackFormat(videoIndex);
            audioIn = audioIndex >= 0 ? probe.getTrackFormat(audioIndex) : null;
        } finally {
            probe.release();
        }
        // Duration in microseconds, used to compute progress. When it is absent, -1 makes every
        // progress value -1.
        long duration = videoIn.containsKey(MediaFormat.KEY_DURATION) ? videoIn.getLong(MediaFormat.KEY_DURATION) : -1;
        MediaFormat videoOut = strategy.createVideoOutputFormat(videoIn);

        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int[] tracks = new int[]{-1, -1};
            // A null output format keeps the video as it is: its input format is added directly,
            // so the muxer can start at once.
            if (videoOut == null) {
                tracks[0] = muxer.addTrack(videoIn);
                tracks[1] = audioIn == null ? -1 : muxer.addTrack(audioIn);
                muxer.start();
                // Only the video pass reports progress; the audio pass below is given a null
                // listener.
                copyTrack(inPath, videoIndex, muxer, tracks[0], duration, listener);
            } else {
                encodeVideo(inPath, videoIndex, videoIn, videoOut, audioIn, muxer, tracks, duration, listener);
            }
            if (audioIn != null) {
                // Audio is copied in a second pass after the whole video track; tracks[1] was set
                // before muxer.start in either branch.
                copyTrack(inPath, audioIndex, muxer, tracks[1], -1, null);
            }
            muxer.stop();
        } finally {
            muxer.release();
        }
    }

    private void copyTrack(String path, int track, MediaMuxer muxer, int outTrack, long duration, Listener listener) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        // One 1 MiB buffer holds each sample in turn.
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            extractor.setDataSource(path);
            extractor.selectTrack(track);
            while (true) {
                checkInterrupted();
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size means the selected track has no more samples.
                if (info.size < 0) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                // Only the sync flag is carried over, mapped to the muxer's key-frame flag; the
                // extractor's other flags are dropped.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(outTrack, buffer, info);
                progress(listener, info.presentationTimeUs, duration);
                extractor.advance();
            }
        } finally {
            extractor.release();
        }
    }

    private void encodeVideo(String path, int track, MediaFormat in, MediaFormat out, MediaFormat audioIn, MediaMuxer muxer,
                             int[] tracks, long duration, Listener listener) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null, encoder = null;
        try {
            extractor.setDataSource(path);
            extractor.selectTrack(track);
            // Asks the decoder for flexible YUV 420 output, so getOutputImage returns the three
            // planes that scale reads.
            in.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createDecoderByType(in.getString(MediaFormat.KEY_MIME));
            encoder = MediaCodec.createEncoderByType(out.getString(MediaFormat.KEY_MIME));
            decoder.configure(in, null, null, 0);
            encoder.configure(out, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            decoder.start();
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false, decodeDone = false, encodeDone = false;
            // Each pass takes at most one step in each stage: feed the decoder one sample, move
            // one decoded frame into the encoder, and drain one encoded buffer. The time-outs keep
            // a stalled stage from holding up the others. The loop ends only when the encoder
            // emits end of stream.
            while (!encodeDone) {
                checkInterrupted();
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        if (size < 0) {
                            // An empty buffer flagged end of stream lets the decoder flush; its
                            // last output carries the same flag, which sets decodeDone.
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        long time = info.presentationTimeUs;
                        // A zero-size output has no image; an empty buffer is still queued so that
                        // its time and end flag reach the encoder.
                        Image frame = info.size > 0 ? decoder.getOutputImage(index) : null;
                        // A timeout of -1 waits with no limit for a free encoder input buffer.
                        int encIndex = encoder.dequeueInputBuffer(-1);
                        if (frame != null) {
                            scale(frame, encoder.getInputImage(encIndex));
                            // The decoded image is closed before its output buffer is released
                            // below.
                            frame.close();
                            // Bytes in one YUV 420 frame at the output size, a full luma plane
                            // plus two quarter-size chroma planes: 1280x720 gives 1280*720*3/2 =
                            // 1382400.
                            int size = out.getInteger(MediaFormat.KEY_WIDTH) * out.getInteger(MediaFormat.KEY_HEIGHT) * 3 / 2;
                            encoder.queueInputBuffer(encIndex, 0, size, time, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        } else {
                            encoder.queueInputBuffer(encIndex, 0, 0, time, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        }
                        decoder.releaseOutputBuffer(index, false);
                        decodeDone = end;
                        progress(listener, time, duration);
                    }
                }
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // The encoder's output format is handled here: only now can the muxer's tracks be
                // added, audio included, and the muxer started.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    tracks[0] = muxer.addTrack(encoder.getOutputFormat());
                    tracks[1] = audioIn == null ? -1 : muxer.addTrack(audioIn);
                    muxer.start();
                } else if (index >= 0) {
                    // Codec-config buffers are not written as samples, since that data is already
                    // in the output format given to addTrack.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        muxer.writeSampleData(tracks[0], encoder.getOutputBuffer(index), info);
                    }
                    encodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(index, false);
                }
            }
        } finally {
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
        }
    }

    /** Copies each of the three YUV planes, nearest pixel, to the size of dst. */
    private static void scale(Image src, Image dst) {
        for (int p = 0; p < 3; p++) {
            Image.Plane sp = src.getPlanes()[p], dp = dst.getPlanes()[p];
            // Plane 0 is luma at full size; planes 1 and 2 are chroma at half width and half
            // height.
            int div = p == 0 ? 1 : 2;
            int sw = src.getWidth() / div, sh = src.getHeight() / div;
            int dw = dst.getWidth() / div, dh = dst.getHeight() / div;
            ByteBuffer s = sp.getBuffer(), d = dp.getBuffer();
            for (int y = 0; y < dh; y++) {
                // Nearest source row by integer scaling, e.g. 720 source rows scaled into 360 give
                // sy = 2*y.
                int sy = y * sh / dh;
                for (int x = 0; x < dw; x++) {
                    int sx = x * sw / dw;
                    // Each plane's own row and pixel strides place every byte, so padded rows and
                    // interleaved chroma are read and written at the right positions.
                    d.put(y * dp.getRowStride() + x * dp.getPixelStride(), s.get(sy * sp.getRowStride() + sx * sp.getPixelStride()));
                }
            }
        }
    }

    private static void checkInterrupted() throws InterruptedException {
        // Thread.interrupted clears the flag as it reads it, so one interruption causes one
        // exception.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    private void progress(final Listener listener, long timeUs, long duration) {
        if (listener == null) {
            return;
        }
        // Ratio of sample time to duration, capped at 1, e.g. 5000000 of 10000000 us gives 0.5;
        // with an unknown duration it is -1.
        final double value = duration > 0 ? Math.min(1.0, (double) timeUs / duration) : -1;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onTranscodeProgress(value);
            }
        });
    }
}
