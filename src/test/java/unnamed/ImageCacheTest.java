/*
 * Robolectric checks of bitmap memory caching and its helper types. LruBitmapCache is driven
 * through WidthCache, a subclass that sizes each bitmap by its width and logs insertions and
 * evictions, so the base class's size accounting and eviction can be traced in plain numbers.
 * DefaultMemoryCache storage and removal by key, StringHasher key naming and Size rotation and
 * scaling arithmetic are checked on their own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageCacheTest {

    /** Sizes a bitmap by its width and evicts in insertion order. */
    static class WidthCache extends LruBitmapCache {
        /**
         * Holds every bitmap passed to putBitmap, oldest first; removeOldest takes from its head.
         */
        final LinkedList<Bitmap> order = new LinkedList<>();
        /**
         * Each bitmap the base class asked to evict, in eviction order, so the checks can see when
         * and what it evicted.
         */
        final List<Bitmap> evicted = new ArrayList<>();

        WidthCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public boolean putBitmap(String key, Bitmap value) {
            // The base result says whether the bitmap was counted against the size limit; the
            // bitmap is added to order either way.
            boolean counted = super.putBitmap(key, value);
            order.add(value);
            return counted;
        }

        @Override
        protected int getSize(Bitmap value) {
            // With width as size, a 40-wide bitmap takes 40 of a limit of 100.
            return value.getWidth();
        }

        @Override
        protected Bitmap removeOldest() {
            Bitmap oldest = order.removeFirst();
            evicted.add(oldest);
            return oldest;
        }

        @Override
        protected Reference<Bitmap> createReference(Bitmap value) {
            // Uncounted bitmaps are held through this reference, so a weak one can still be found
            // while the test holds the bitmap.
            return new WeakReference<Bitmap>(value);
        }
    }

    private static Bitmap bitmap(int width) {
        // A height of 1 keeps each bitmap small; only its width counts toward the cache size.
        return Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void lruCacheEvictsOldestWhenSizeLimitIsPassed() {
        WidthCache cache = new WidthCache(100);
        Bitmap a = bitmap(40), b = bitmap(40), c = bitmap(40);
        // Traced: a and b total 80, within 100, so nothing is evicted; c brings the total to 120,
        // so the oldest bitmap a is evicted and the total falls back to 80.
        assertTrue(cache.putBitmap("a", a));
        assertTrue(cache.putBitmap("b", b));
        assertTrue(cache.evicted.isEmpty());
        assertTrue(cache.putBitmap("c", c));
        assertEquals(Collections.singletonList(a), cache.evicted);

        // A removed bitmap frees its size, so the next one fits without eviction.
        assertSame(b, cache.removeBitmap("b"));
        assertNull(cache.getBitmap("b"));
        // With b removed only c counts, 40; d brings the total to 80, so evicted keeps its single
        // entry.
        cache.putBitmap("d", bitmap(40));
        assertEquals(1, cache.evicted.size());

        // A bitmap as large as the limit is stored but not counted.
        Bitmap big = bitmap(100);
        // A 100-wide bitmap is not below the limit of 100: putBitmap answers false, nothing is
        // evicted, yet getBitmap still returns it through its reference.
        assertFalse(cache.putBitmap("big", big));
        assertSame(big, cache.getBitmap("big"));
        assertEquals(1, cache.evicted.size());
    }

    @Test
    public void defaultCacheKeepsHeldBitmapsByKey() {
        // A bitmap put under a key is returned as the same object, listed in getKeys, and after
        // removal neither the key nor the bitmap remains.
        DefaultMemoryCache cache = new DefaultMemoryCache();
        Bitmap a = bitmap(4);
        cache.putBitmap("a", a);
        assertSame(a, cache.getBitmap("a"));
        assertEquals(Collections.singleton("a"), cache.getKeys());
        assertSame(a, cache.removeBitmap("a"));
        assertTrue(cache.getKeys().isEmpty());
        assertNull(cache.getBitmap("a"));
    }

    @Test
    public void hasherNamesKeysByHashCode() {
        StringHasher hasher = new StringHasher();
        String url = "http://host/img.png";
        // The key is the decimal String.hashCode of the URL, so an equal string built separately
        // gives the same key and an added query part gives another.
        assertEquals(String.valueOf(url.hashCode()), hasher.format(url));
        assertEquals(hasher.format(url), hasher.format(new String(url)));
        assertNotEquals(hasher.format(url), hasher.format(url + "?2"));
    }

    @Test
    public void sizeSwapsSidesForQuarterTurnsAndTruncates() {
        // toString reads width x height: turns of 90 or -90 degrees swap the sides of 10 by 20,
        // while 180 keeps them. divide(2) truncates 5 and 11 to 2 and 5, and multiply(0.5f)
        // truncates 50.5 and 5.5 to 50 and 5.
        assertEquals("20x10", new Size(10, 20, 90).toString());
        assertEquals("20x10", new Size(10, 20, -90).toString());
        assertEquals("10x20", new Size(10, 20, 180).toString());
        assertEquals("2x5", new Size(5, 11).divide(2).toString());
        assertEquals("50x5", new Size(101, 11).multiply(0.5f).toString());
    }
}
