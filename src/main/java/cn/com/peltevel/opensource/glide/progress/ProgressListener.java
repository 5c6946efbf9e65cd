package cn.com.peltevel.opensource.glide.progress;

/**
 * Told of a download's progress: bytes read so far, the whole length (-1 when unknown), and
 * whether it has ended.
 */
public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
