/*
 * Copies, drains and reads streams, with optional progress reporting during copy. copy reports
 * progress before the first read and after each chunk, and the callback can stop it early only
 * before 75% of the estimated size has moved. readString runs copy into memory without a callback
 * and decodes the bytes. drain discards a stream's bytes. readString and drain both close their
 * input through closeQuietly; copy closes neither stream.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    public interface ProgressCallback {
        boolean onProgress(int loaded, int total);
    }

    public static boolean copy(InputStream in,
                               OutputStream out,
                               ProgressCallback progressCallback,
                               int bufSize) throws IOException {

        // available() is only an estimate. When it is zero or less, 500 KiB stands in as the total
        // used for progress.
        int totalSize = in.available();
        int loaded = 0;
        if (totalSize <= 0)
            totalSize = 500 * 1024;

        byte[] buffer = new byte[bufSize];

        // The callback first sees loaded 0, so it can stop the copy before anything is read.
        if (shouldAbort(progressCallback, loaded, totalSize))
            return false;

        // Transfer data between streams
        while(true)
        {
            int len = in.read(buffer, 0, bufSize);
            if(len == -1)
                break; // success
            out.write(buffer, 0, len);
            loaded += len;
            // Returning false here skips the flush, and bytes already written stay in out.
            if (shouldAbort(progressCallback, loaded, totalSize))
                return false;
        }

        out.flush();
        return true;
    }

    // Aborting is only honoured while less than 75% of the data has been transferred
    private static boolean shouldAbort(ProgressCallback progressCallback, int loaded, int totalSize) {
        if (progressCallback == null)
            return false;

        boolean res = !progressCallback.onProgress(loaded, totalSize);

        // With total 1000, a refusal at loaded 700 (70%) stops the copy, but one at 800 (80%) is
        // ignored. Since total is an estimate, loaded can pass it and the percentage can go above
        // 100.
        return res && (loaded*100 / totalSize < 75);
    }

    /**
     * Reads into a throwaway buffer until end of stream. An IOException ends the loop silently,
     * and the stream is closed in every case.
     */
    public static void drain(InputStream in) {
        byte [] buf = new byte[32*1024];
        try {
            while(true) {
                int len = in.read(buf, 0, buf.length);
                if (len == -1)
                    break;
            }
        } catch (IOException ignory) {
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Buffers the stream it wraps. A null stream is allowed: reading it then throws IOException.
     */
    public static class StreamReader extends BufferedInputStream {
        public StreamReader(InputStream in) {
            super(in);
        }
    }

    /**
     * Reads the stream to its end as text and closes it. A null or empty encoding reads UTF-8.
     */
    public static String readString(InputStream in, String encoding) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Without a callback, copy never aborts, so its result is not checked.
            copy(in, out, null, 32 * 1024);
            return out.toString(encoding == null || encoding.isEmpty() ? "UTF-8" : encoding);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Null is skipped, and any exception from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception ignory) {
        }
    }
}
