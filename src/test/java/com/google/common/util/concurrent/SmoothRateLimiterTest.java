/*
 * Checks Guava's bursty and warming-up RateLimiter against a fake stopwatch, so each acquire
 * returns exactly the seconds it was made to wait. Time moves only when the limiter sleeps or a
 * test calls idle, which makes stored permits and waits fully predictable.
 */
package com.google.common.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SmoothRateLimiterTest {

    /** A clock that moves only when the limiter sleeps or the test lets time pass. */
    static final class FakeStopwatch extends RateLimiter.SleepingStopwatch {
        long micros;

        @Override
        protected long readMicros() {
            return micros;
        }

        @Override
        protected void sleepMicrosUninterruptibly(long sleep) {
            micros += sleep;
        }

        void idle(long millis) {
            micros += TimeUnit.MILLISECONDS.toMicros(millis);
        }
    }

    private final FakeStopwatch clock = new FakeStopwatch();

    @Test
    public void burstyLimiterGrantsPermitsSavedWhileIdleAtOnce() {
        RateLimiter limiter = RateLimiter.create(5.0, clock);
        assertEquals(5.0, limiter.getRate(), 0);
        assertEquals(0.0, limiter.acquire(), 0);
        // At 5 permits a second the interval is 0.2 s: the first permit is free and the second
        // pays 0.2 s, so a tryAcquire at that same instant fails.
        assertEquals(0.2, limiter.acquire(), 1e-9);
        assertFalse(limiter.tryAcquire());

        clock.idle(1000);
        // Idling 1 s moves the clock from 0.2 to 1.2 s; with the next free time at 0.4 s, (1.2 −
        // 0.4) / 0.2 = 4 permits were saved, so four are free and the next one is free too.
        assertEquals(0.0, limiter.acquire(4), 0);
        assertTrue(limiter.tryAcquire());
        assertEquals(0.2, limiter.acquire(), 1e-9);
    }

    @Test
    public void burstyLimiterSavesAtMostOneSecondOfPermits() {
        RateLimiter limiter = RateLimiter.create(5.0, clock);
        clock.idle(10_000);
        // Ten idle seconds store only one second's worth, 5 permits; the sixth is fresh and its
        // 0.2 s is charged to the next caller.
        assertEquals(0.0, limiter.acquire(6), 0);
        assertEquals(0.2, limiter.acquire(), 1e-9);
    }

    @Test
    public void warmingUpLimiterWaitsLongerWhenCold() {
        RateLimiter limiter = RateLimiter.create(10.0, 1000, TimeUnit.MILLISECONDS, 3.0, clock);
        assertEquals(0.0, limiter.acquire(), 0);
        double cold = limiter.acquire();
        // The limiter starts full, with 10 stored permits and a threshold of 5, so the first
        // permit taken costs the mean of 0.3 and 0.26 s, which is 0.28 s; this second call pays
        // it.
        assertEquals(0.28, cold, 1e-9);
        double warm = 0;
        for (int i = 0; i < 12; i++) {
            warm = limiter.acquire();
        }
        // Waiting moves the clock only up to the next free time, so nothing refills; below the
        // threshold every permit costs the stable 0.1 s.
        assertEquals(0.1, warm, 1e-9);
    }

    @Test
    public void setRateRescalesStoredPermits() {
        RateLimiter limiter = RateLimiter.create(5.0, clock);
        clock.idle(10_000);
        limiter.setRate(10.0);
        assertEquals(10.0, limiter.getRate(), 0);
        // setRate scales the stored permits by the new maximum over the old one, 5 × 10 / 5 = 10,
        // so these eleven permits are free and the next one waits 0.1 s.
        assertEquals(0.0, limiter.acquire(10), 0);
        assertEquals(0.0, limiter.acquire(), 0);
        assertEquals(0.1, limiter.acquire(), 1e-9);
    }
}
