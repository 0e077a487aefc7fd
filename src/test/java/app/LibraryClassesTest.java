/*
 * Robolectric unit tests for four helper classes. They cover an entry cache's eviction and null
 * keys, Pair's value equality, hash and text form, and Interpolation's linear, clamped and eased
 * values. They also check that SuppressionHelper attaches suppressed throwables, lets failures
 * surface, and supplies a bounded random source. Every check calls the helpers directly, with no
 * screens involved.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;

import app.cache.EntryCache;
import app.cache.Pair;
import entry.Entry;
import suppressed.SuppressionHelper;
import ui.animation.Interpolation;

@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {
    @Test
    public void entryCacheKeepsTheLatestTwentyAndIgnoresNullKeys() {
        EntryCache cache = EntryCache.getInstance();
        Entry first = new Entry();
        cache.putEntry("url0", first);
        assertSame(first, cache.getEntry("url0"));
        // Twenty more keys make 21 puts in all. The oldest key is expected to be gone while url1
        // through url20 remain, so the cache keeps the latest twenty.
        for (int i = 1; i <= 20; i++) {
            cache.putEntry("url" + i, new Entry());
        }
        assertNull(cache.getEntry("url0"));
        assertTrue(cache.getEntry("url1") != null && cache.getEntry("url20") != null);

        // A null key is expected to be ignored on put, and looking up null returns null.
        cache.putEntry(null, first);
        assertNull(cache.getEntry(null));
        // getInstance is expected to return the same cache on every call.
        assertSame(cache, EntryCache.getInstance());
    }

    @Test
    public void pairsCompareTheirValuesNullSafelyAndHashWithoutOrder() {
        Pair ab = pair("a", "b");
        assertEquals(ab, pair("a", "b"));
        assertEquals(pair(null, null), pair(null, null));
        assertNotEquals(ab, pair("a", null));
        assertNotEquals(ab, "a b");
        // The hash must not depend on the order of the two values, and two equal values are
        // expected to hash to 0.
        assertEquals(ab.hashCode(), pair("b", "a").hashCode());
        assertEquals(0, pair("x", "x").hashCode());
        assertEquals("Pair{a b}", ab.toString());
    }

    private static Pair pair(Object first, Object second) {
        // The Pair is built empty and then filled through setValues.
        Pair pair = new Pair();
        pair.setValues(first, second);
        return pair;
    }

    @Test
    public void interpolationLerpsClampsAndEases() {
        // 10 + 0.25 * (20 - 10) is 12.5, which lerpInt is expected to turn into 13.
        assertEquals(13, Interpolation.lerpInt(10, 20, 0.25f));
        assertEquals(10, Interpolation.lerpInt(10, 20, 0f));
        // Plain lerp does not clamp: t = 2 gives 10 + 2 * 10 = 30.
        assertEquals(30f, Interpolation.lerp(10f, 20f, 2f), 0f);
        // With the window 0.5..1, t below it gives the start value and t above it gives the end
        // value. 0.75 lies half way, so it gives 50. A window of zero width is expected to return
        // the start value.
        assertEquals(0f, Interpolation.lerpClamped(0f, 100f, 0.5f, 1f, 0.2f), 0f);
        assertEquals(100f, Interpolation.lerpClamped(0f, 100f, 0.5f, 1f, 1.5f), 0f);
        assertEquals(50f, Interpolation.lerpClamped(0f, 100f, 0.5f, 1f, 0.75f), 0f);
        assertEquals(0f, Interpolation.lerpClamped(0f, 100f, 0.5f, 0.5f, 0.5f), 0f);

        // The expected values match t squared for ease-in and 1 - (1 - t) squared for ease-out.
        // Ease-in-out matches 2t squared for the first half and mirrors it for the second half.
        assertEquals(0.25f, Interpolation.easeInInterpolator.getInterpolation(0.5f), 1e-6f);
        assertEquals(0.75f, Interpolation.easeOutInterpolator.getInterpolation(0.5f), 1e-6f);
        assertEquals(0.125f, Interpolation.easeInOutInterpolator.getInterpolation(0.25f), 1e-6f);
        assertEquals(0.875f, Interpolation.easeInOutInterpolator.getInterpolation(0.75f), 1e-6f);
        for (android.animation.TimeInterpolator easing : new android.animation.TimeInterpolator[] {
                Interpolation.easeInInterpolator, Interpolation.easeOutInterpolator, Interpolation.easeInOutInterpolator}) {
            assertEquals(0f, easing.getInterpolation(0f), 0f);
            assertEquals(1f, easing.getInterpolation(1f), 0f);
        }
    }

    @Test
    public void suppressionHelperAddsSuppressedAndLetsFailuresThrough() {
        SuppressionHelper helper = new SuppressionHelper();
        Throwable cause = new IllegalStateException("cause");
        Throwable later = new RuntimeException("later");
        helper.addSuppressed(cause, later);
        assertSame(later, cause.getSuppressed()[0]);

        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException. Here
        // that exception is expected to arrive wrapped in InvocationTargetException, which is what
        // a reflective call produces.
        try {
            helper.addSuppressed(cause, cause);
            // AssertionError is an Error, not an Exception, so the catch below does not swallow it
            // when no exception was thrown.
            throw new AssertionError("self-suppression must fail");
        } catch (Exception e) {
            assertTrue(e instanceof InvocationTargetException);
            assertTrue(((InvocationTargetException) e).getCause() instanceof IllegalArgumentException);
        }
        // nextInt(6) must stay within 0..5.
        int roll = helper.createDefault().nextInt(6);
        assertTrue(roll >= 0 && roll < 6);
    }
}
