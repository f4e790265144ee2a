/*
 * Drives StreamUtils.copy over a 1000-byte array with 300-byte reads, recording every progress
 * count the callback receives and checking the total it is told. The callback is asked once before
 * the first read and after each read. A false answer stops the copy and makes it return false, but
 * from 75% of the total on that answer is ignored and the copy finishes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StreamUtilsTest {
    private final byte[] data = new byte[1000];
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Copies with 300-byte reads and stops being asked once `stopAt` bytes are in (-1: never). */
    private boolean copy(final int stopAt, final List<Integer> reported) throws IOException {
        return StreamUtils.copy(new ByteArrayInputStream(data), out, new StreamUtils.ProgressCallback() {
            @Override
            public boolean onProgress(int loaded, int total) {
                reported.add(loaded);
                assertEquals(1000, total);
                return stopAt < 0 || loaded < stopAt;
            }
        }, 300);
    }

    @Test
    public void copyReportsEachReadAndCopiesAll() throws IOException {
        List<Integer> reported = new ArrayList<>();
        // A non-zero last byte lets the array comparison show that the short final read of 100
        // bytes (1000 = 3 × 300 + 100) reaches the output.
        data[999] = 7;
        assertTrue(copy(-1, reported));
        assertArrayEquals(data, out.toByteArray());
        assertEquals("[0, 300, 600, 900, 1000]", reported.toString());
    }

    @Test
    public void cancelStopsTheCopyBelow75Percent() throws IOException {
        assertFalse(copy(0, new ArrayList<Integer>()));
        assertEquals(0, out.size());
        // The output stream is shared within a test. The first copy wrote nothing, so 600 here
        // comes from this copy alone: the answers at 0 and 300 allow it, and the answer at 600
        // (60%) stops it.
        assertFalse(copy(600, new ArrayList<Integer>()));
        assertEquals(600, out.size());
    }

    @Test
    public void cancelFrom75PercentOnIsIgnored() throws IOException {
        // 900 is 90% of the total, so the stop answer there is ignored and the last 100 bytes are
        // still copied.
        assertTrue(copy(900, new ArrayList<Integer>()));
        assertEquals(1000, out.size());
    }

}
