/*
 * Limits how fast callers may proceed. acquire and tryAcquire read the stopwatch and reserve
 * permits under one mutex, then sleep outside the lock for the wait the reservation returned.
 * Subclasses supply the accounting through doSetRate, doGetRate, queryEarliestAvailable and
 * reserveEarliestAvailable, always called with the mutex held and the current stopwatch time. Each
 * static create builds the bursty or warming-up subclass and applies the initial rate through
 * setRate before returning it. SleepingStopwatch keeps time behind one seam, so the
 * package-private creates can run on a substitute clock.
 */
package com.google.common.util.concurrent;

import static java.util.concurrent.TimeUnit.MICROSECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

/**
 * The parent of the app's SmoothRateLimiter, which stands in Guava's package in place of Guava's
 * class of that name. Guava's own RateLimiter can't be that parent: its create builds Guava's
 * nested subclasses, which need a constructor the app's class lacks. This one builds the app's
 * SmoothBursty and SmoothWarmingUp limiters, on Guava's Stopwatch and Uninterruptibles.
 */
public abstract class RateLimiter {

    public static RateLimiter create(double permitsPerSecond) {
        return create(permitsPerSecond, SleepingStopwatch.createFromSystemTimer());
    }

    static RateLimiter create(double permitsPerSecond, SleepingStopwatch stopwatch) {
        // Up to one second of unused permits is saved for a burst.
        RateLimiter rateLimiter = new SmoothRateLimiter.SmoothBursty(stopwatch, 1.0);
        // setRate takes the mutex and stamps the rate change with the stopwatch's current time.
        rateLimiter.setRate(permitsPerSecond);
        return rateLimiter;
    }

    public static RateLimiter create(double permitsPerSecond, long warmupPeriod, TimeUnit unit) {
        // A warmup of zero is accepted; only a negative period is rejected.
        Preconditions.checkArgument(warmupPeriod >= 0, "warmupPeriod must not be negative: %s", warmupPeriod);
        // 3.0 is passed on to SmoothWarmingUp as its coldFactor.
        return create(permitsPerSecond, warmupPeriod, unit, 3.0, SleepingStopwatch.createFromSystemTimer());
    }

    static RateLimiter create(double permitsPerSecond, long warmupPeriod, TimeUnit unit,
                              double coldFactor, SleepingStopwatch stopwatch) {
        RateLimiter rateLimiter = new SmoothRateLimiter.SmoothWarmingUp(stopwatch, warmupPeriod, unit, coldFactor);
        rateLimiter.setRate(permitsPerSecond);
        return rateLimiter;
    }

    private final SleepingStopwatch stopwatch;
    /**
     * Guards every read and change of the subclass's rate state. Sleeping always happens outside
     * it, so a waiting caller does not hold up other reservations.
     */
    private final Object mutex = new Object();

    RateLimiter(SleepingStopwatch stopwatch) {
        this.stopwatch = Preconditions.checkNotNull(stopwatch);
    }

    public final void setRate(double permitsPerSecond) {
        // Zero, negative and NaN rates are rejected; positive infinity passes the check.
        Preconditions.checkArgument(permitsPerSecond > 0.0 && !Double.isNaN(permitsPerSecond),
                "rate must be positive");
        synchronized (mutex) {
            doSetRate(permitsPerSecond, stopwatch.readMicros());
        }
    }

    public final double getRate() {
        synchronized (mutex) {
            return doGetRate();
        }
    }

    /** Waits until one permit is granted; returns the seconds spent waiting. */
    public double acquire() {
        return acquire(1);
    }

    public double acquire(int permits) {
        long microsToWait;
        checkPermits(permits);
        synchronized (mutex) {
            // The wait is measured against the same now that the reservation used. For example, a
            // permit free at 1,500,000 µs and reserved at 1,000,000 µs gives a 500,000 µs sleep.
            microsToWait = reserveAndGetWaitLength(permits, stopwatch.readMicros());
        }
        stopwatch.sleepMicrosUninterruptibly(microsToWait);
        // Converts the wait to seconds, and the 1.0 factor forces double division: 500,000 µs
        // divided by 1,000,000 gives 0.5.
        return 1.0 * microsToWait / SECONDS.toMicros(1L);
    }

    /** Takes one permit only if it is available at once. */
    public boolean tryAcquire() {
        return tryAcquire(1, 0, MICROSECONDS);
    }

    /** Takes the permits if they are available within the timeout, waiting as needed. */
    public boolean tryAcquire(int permits, long timeout, TimeUnit unit) {
        // A negative timeout is clamped to zero, which makes the call a non-blocking attempt.
        long timeoutMicros = Math.max(unit.toMicros(timeout), 0);
        checkPermits(permits);
        long microsToWait;
        synchronized (mutex) {
            long nowMicros = stopwatch.readMicros();
            // Refuses without reserving anything when the earliest free moment lies beyond now
            // plus the timeout. For example, now 100, earliest 400 and timeout 250 give 150 > 100,
            // so the call returns false.
            if (queryEarliestAvailable(nowMicros) - timeoutMicros > nowMicros) {
                return false;
            }
            // The reservation is made inside the same lock as the check, so no other thread can
            // take the slot in between.
            microsToWait = reserveAndGetWaitLength(permits, nowMicros);
        }
        stopwatch.sleepMicrosUninterruptibly(microsToWait);
        return true;
    }

    private long reserveAndGetWaitLength(int permits, long nowMicros) {
        long momentAvailable = reserveEarliestAvailable(permits, nowMicros);
        // Clamped to zero when the permits are already free, so a moment in the past never yields
        // a negative sleep.
        return Math.max(momentAvailable - nowMicros, 0);
    }

    private static void checkPermits(int permits) {
        Preconditions.checkArgument(permits > 0, "Requested permits (%s) must be positive", permits);
    }

    abstract void doSetRate(double permitsPerSecond, long nowMicros);

    abstract double doGetRate();

    /** The moment, in stopwatch micros, at which the next permit can be granted. */
    abstract long queryEarliestAvailable(long nowMicros);

    /** Reserves the permits and returns the moment at which they may be used. */
    abstract long reserveEarliestAvailable(int permits, long nowMicros);

    /** The clock a limiter reads and sleeps on; tests in this package give a fake one. */
    abstract static class SleepingStopwatch {
        protected abstract long readMicros();

        protected abstract void sleepMicrosUninterruptibly(long micros);

        static SleepingStopwatch createFromSystemTimer() {
            return new SleepingStopwatch() {
                // Started when this clock object is made, so readMicros counts from that moment,
                // not from the epoch.
                final Stopwatch stopwatch = Stopwatch.createStarted();

                @Override
                protected long readMicros() {
                    return stopwatch.elapsed(MICROSECONDS);
                }

                @Override
                protected void sleepMicrosUninterruptibly(long micros) {
                    // A zero or negative wait skips the sleep altogether.
                    if (micros > 0) {
                        // Uninterruptibles keeps sleeping through interrupts and restores the
                        // thread's interrupt flag afterwards.
                        Uninterruptibles.sleepUninterruptibly(micros, MICROSECONDS);
                    }
                }
            };
        }
    }
}
