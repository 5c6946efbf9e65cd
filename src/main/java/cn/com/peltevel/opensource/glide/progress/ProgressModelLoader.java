/*
 * Gives Glide one fetcher per URL string. The fetcher opens an HTTP connection, rejects any status
 * outside 2xx, and wraps the response body in a stream that reports each read to the listener.
 * Glide calls loadData to get the stream and later cleanup to close it, and the connection and
 * stream fields carry state between those two calls. Progress is counted inside the wrapping
 * stream, so it advances only as fast as the decoder reads.
 */
package cn.com.peltevel.opensource.glide.progress;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Glide loader of images by URL (Glide.with(..).using(new ProgressModelLoader(listener)).load(url))
 * that tells the ProgressListener how much of the image has come in.
 */
public class ProgressModelLoader implements StreamModelLoader<String> {
    /**
     * May be null; count then skips reporting.
     */
    private final ProgressListener listener;

    public ProgressModelLoader(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private HttpURLConnection connection;
            private InputStream stream;
            // volatile because cancel may be called on a thread other than the one running
            // loadData.
            private volatile boolean cancelled;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                connection = (HttpURLConnection) new URL(model).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Checked after the connection object exists but before getResponseCode sends the
                // request; returning null hands Glide no stream.
                if (cancelled) {
                    return null;
                }
                int code = connection.getResponseCode();
                // Integer division keeps the hundreds digit, so 200 through 299 pass while 304 or
                // 404 throw.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + model);
                }
                // getContentLength gives -1 when the server sends no length, and that value
                // reaches the listener as the unknown total.
                final long length = connection.getContentLength();
                stream = new FilterInputStream(connection.getInputStream()) {
                    private long read;

                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        // A single-byte read returns -1 at the end; that is reported as end, and
                        // any other value counts as one byte.
                        count(b < 0 ? -1 : 1);
                        return b;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int count) throws IOException {
                        int n = super.read(buffer, offset, count);
                        count(n);
                        return n;
                    }

                    // Adds positive counts to the running total and calls the listener on every
                    // read, with done true only for a negative n, the end of the stream. Example:
                    // reads of 4096, 4096, 1000 and -1 with length 9192 report 4096, 8192 and 9192
                    // with done false, then 9192 with done true.
                    private void count(int n) {
                        if (n > 0) {
                            read += n;
                        }
                        if (listener != null) {
                            listener.update(read, length, n < 0);
                        }
                    }
                };
                return stream;
            }

            @Override
            public void cleanup() {
                // Closes the stream before disconnecting; a close failure is swallowed so the
                // disconnect still runs.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException ignored) {
                    // closing only
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            @Override
            public String getId() {
                // The URL string is Glide's cache key, so loads of the same URL share cached
                // results.
                return model;
            }

            @Override
            public void cancel() {
                cancelled = true;
            }
        };
    }
}
