/*
 * Tracks a rate limit as a moving time stamp, nextFreeTicketMicros, plus a pool of stored permits
 * that builds up while callers are idle. Each reservation first calls resync to credit idle time
 * into storedPermits. It then spends stored permits before fresh ones and pushes the time stamp
 * forward by their cost, so the next caller pays for this one. Subclasses supply the idle refill
 * interval, the cost of stored permits and how the pool is rescaled when the rate changes:
 * SmoothBursty makes stored permits free, while SmoothWarmingUp makes them slower than the stable
 * interval. doSetRate must run before any reservation, since stableIntervalMicros and maxPermits
 * start at zero.
 */
package com.google.common.util.concurrent;

import static java.lang.Math.min;
import static java.util.concurrent.TimeUnit.SECONDS;

import com.google.common.math.LongMath;

import com.google.common.annotations.GwtCompatible;
import com.google.common.annotations.J2ktIncompatible;
import com.google.errorprone.annotations.ThreadSafe;

import java.util.concurrent.TimeUnit;

// SmoothRateLimiter decides when the next permit can be granted and 
// how long threads must wait, based on real time and configured rate.
@J2ktIncompatible
@GwtCompatible
@ThreadSafe
public abstract class SmoothRateLimiter extends RateLimiter {
  
  // how many permits are currently stored (can be fractional) 
  public double storedPermits;
  // max permits we can store
  // warmup - derived from the warmup period and the rate
  // burst - derived from maxBurstSeconds * rate
  public double maxPermits;

  // time interval between two permits
  public double stableIntervalMicros;
  
  
  // time (in microseconds) when the next token will be available
  // compared with current time to decide how long caller should wait
  
  // eg:-  now = 1000, nextFreeTicketMicros = 1200 -- answer = wait 200us
  //       now = 1000 nextFreeTicketMicros = 900 -- answer=permit available now
  public long nextFreeTicketMicros = 0L;

  /**
  * Constructor for a SmoothRateLimiter.
  * 
  * @param stopwatch 
  * internal clock used for time calculations
  */
  public SmoothRateLimiter(SleepingStopwatch stopwatch) {
    super(stopwatch);
  }

  // current rate in permits per second
  @Override
  public final double doGetRate() {
    // Inverts the interval: one second is 1,000,000 microseconds, so an interval of 200,000 gives
    // 5.0 permits per second.
    return SECONDS.toMicros(1L) / stableIntervalMicros;
  }

  /**
   * resync runs before the interval changes, so idle time that has already elapsed is credited at
   * the old refill rate; the subclass then rescales maxPermits and storedPermits to the new rate.
   */
  @Override
  public final void doSetRate(double permitsPerSecond, long nowMicros) {
    // ensure storedPermits and nextFreeTicketMicros are up to date
    resync(nowMicros);
    // compute time interval between two permits in microseconds
    double stableIntervalMicros = SECONDS.toMicros(1L) / permitsPerSecond;
    this.stableIntervalMicros = stableIntervalMicros;
    // adjust maxPermits and storedPermits based on the new rate
    // warming logic
    // burst logic
    doSetRate(permitsPerSecond, stableIntervalMicros);
  }

  // recomputes maxPermits and storedPermits for the new rate
  public abstract void doSetRate(double permitsPerSecond, double stableIntervalMicros);

  /**
  * Returns the time at which the next permit can be granted.
  */
  @Override
  public final long queryEarliestAvailable(long nowMicros) {
    // nowMicros is not consulted; the stored ticket time may lie in the past, in which case a
    // permit is already available.
    return nextFreeTicketMicros;
  }


  /**
   * Updates {@code storedPermits} and {@code nextFreeTicketMicros} based on the current time.
  */
  public void resync(long nowMicros) {
    // if nextFreeTicket is in the past, permits accumulated while idle are added to storedPermits
    if (nowMicros > nextFreeTicketMicros) {
      // Example: with the ticket at 1,000,000, now at 1,600,000 and a cool-down interval of
      // 200,000, three permits are credited.
      double newPermits = (nowMicros - nextFreeTicketMicros) / coolDownIntervalMicros();
      // Capped at maxPermits, so a long idle spell never stores more than one full pool.
      storedPermits = min(maxPermits, storedPermits + newPermits);
      // Moving the ticket to now keeps the same idle span from being credited twice on the next
      // call.
      nextFreeTicketMicros = nowMicros;
    }
  }


  /** 
  * Returns the number of microseconds during cool down that we have to wait to get a new permit.
  */
  public abstract double coolDownIntervalMicros();


  /** 
  * Returns the number of microseconds to wait, for the given number of permits, 
  * in the cases that
  * the permits are served immediately backed by the (previously accumulated) storedPermits. 
  * e.g storedPermits >= permitsToTake
  */
  public abstract long storedPermitsToWaitTime(double storedPermits, double permitsToTake);


  /**
   * Returns the ticket time from before this request, so the caller waits only for earlier debt
   * while the cost of its own permits is charged to whoever reserves next.
   */
  @Override
  public final long reserveEarliestAvailable(int requiredPermits, long nowMicros) {
    resync(nowMicros);
    long returnValue = nextFreeTicketMicros;
    // Stored permits are used first. Example on SmoothBursty at 200,000 microseconds per permit:
    // asking for 3 with 1.5 stored spends 1.5 stored for 0 microseconds and 1.5 fresh for 300,000,
    // so the ticket moves 300,000 later.
    double storedPermitsToSpend = min(requiredPermits, storedPermits); 
    double freshPermits = requiredPermits - storedPermitsToSpend; 
    long waitMicros =
        storedPermitsToWaitTime(storedPermits, storedPermitsToSpend)
            + (long) (freshPermits * stableIntervalMicros);

    // saturatedAdd clamps at Long.MAX_VALUE instead of wrapping negative when a huge wait is
    // reserved.
    this.nextFreeTicketMicros = LongMath.saturatedAdd(nextFreeTicketMicros, waitMicros); 
    this.storedPermits -= storedPermitsToSpend; 
    return returnValue;
  }


/**
* Permits are available at a constant rate and 
* stored over time up to a maximum burst size, allowing short bursts without waiting.
* Used when -- No warm-up
*/
  public static final class SmoothBursty extends SmoothRateLimiter {

    // time window a client can "Save-up" a previos idle slot and use it in burst
    public final double maxBurstSeconds;

    /**
    * @param maxBurstSeconds = the maximum duration, in seconds, of permits 
    * kept for later bursts.
    */
    public SmoothBursty(SleepingStopwatch stopwatch, double maxBurstSeconds) {
      super(stopwatch);
      this.maxBurstSeconds = maxBurstSeconds;
    }


    /**
     * Idle time refills the pool at the same interval that fresh permits are served at.
     */
    @Override
    public double coolDownIntervalMicros() {
      return stableIntervalMicros;
    }

    @Override
    public void doSetRate(double permitsPerSecond, double stableIntervalMicros) {
      double oldMaxPermits = this.maxPermits;
      // Example: 1.0 burst second at 5 permits per second allows 5 stored permits.
      maxPermits = maxBurstSeconds * permitsPerSecond;
      
      if (oldMaxPermits == Double.POSITIVE_INFINITY) {
        // if we don't special-case this, we would get storedPermits == NaN, below
        storedPermits = maxPermits;
      } else {
        // old storedPermits, scaled to the new range
        storedPermits = (oldMaxPermits == 0.0) ? 0.0 
          : storedPermits * maxPermits / oldMaxPermits;
      }
    }

    /** 0, no warmUp phase */
    @Override
    public long storedPermitsToWaitTime(double storedPermits, double permitsToTake) {
      return 0L;
    }

  }


  /**
  * Ramps the rate up from a slow (cold) rate to a stable (warm) rate over warmupPeriod.
  */
  public static final class SmoothWarmingUp extends SmoothRateLimiter {

    /**
     * Warmup length, converted once to microseconds in the constructor.
     */
    public final long warmupPeriodMicros;
    
    // ratio of the cold interval to the stable interval
    public double coldFactor; 
    
    // stored permits above which the slower, sloped intervals apply
    public double thresholdPermits; 

    /**
     * Microseconds added to the per-permit interval for each stored permit above thresholdPermits;
     * set by doSetRate.
     */
    public double slope;

    public SmoothWarmingUp(SleepingStopwatch stopwatch, long warmupPeriod, TimeUnit timeUnit,
        double coldFactor) {
      super(stopwatch);
      this.warmupPeriodMicros = timeUnit.toMicros(warmupPeriod);
      this.coldFactor = coldFactor;
    }

    @Override
    public double coolDownIntervalMicros() {
      // Chosen so that filling the whole pool from zero to maxPermits while idle takes exactly the
      // warmup period.
      return warmupPeriodMicros / maxPermits;
    }

    @Override
    public void doSetRate(double permitsPerSecond, double stableIntervalMicros) {
      double oldMaxPermits = maxPermits;
      // Example used below: a stable interval of 200,000, coldFactor 3.0 and a 1,000,000 warmup
      // give a cold interval of 600,000, thresholdPermits 2.5, maxPermits 2.5 + 2,000,000 /
      // 800,000 = 5.0 and slope 400,000 / 2.5 = 160,000.
      double coldIntervalMicros = stableIntervalMicros * coldFactor;
      
      // half of the warmup period at the stable interval
      thresholdPermits = 0.5 * warmupPeriodMicros / stableIntervalMicros;
      // the range above the threshold takes the whole warmup period to serve
      maxPermits =
          thresholdPermits + 2.0 * warmupPeriodMicros / (stableIntervalMicros + coldIntervalMicros);

      // increase of the interval per stored permit above the threshold
      slope = (coldIntervalMicros - stableIntervalMicros) / (maxPermits - thresholdPermits);
      
      if (oldMaxPermits == Double.POSITIVE_INFINITY) {
        // if we don't special-case this, we would get storedPermits == NaN
        storedPermits = 0.0;
      } else { // initially start fully cold, otherwise scale to the new range
        // A full pool is the coldest state, since every stored permit above the threshold costs
        // more than the stable interval.
        storedPermits = (oldMaxPermits == 0.0) ? maxPermits
            : storedPermits * maxPermits / oldMaxPermits;
      }
    }

    @Override
    public long storedPermitsToWaitTime(double storedPermits, double permitsToTake) {
      // The cost is the area under the interval curve: a trapezoid for the part above the
      // threshold and a rectangle for the rest. With the numbers above, taking 1 of 5 stored
      // permits gives (600,000 + 440,000) / 2 = 520,000 microseconds.
      double availablePermitsAboveThreshold = storedPermits - thresholdPermits;
      long micros = 0;      
      // stored permits above the threshold are served along the warmup slope
      if (availablePermitsAboveThreshold > 0.0) {
        double permitsAboveThresholdToTake = min(availablePermitsAboveThreshold, permitsToTake); 

        // sum of the intervals at both ends of the taken range
        double length =
            permitsToTime(availablePermitsAboveThreshold)
                + permitsToTime(availablePermitsAboveThreshold - permitsAboveThresholdToTake);

        // average interval times the permits taken
        micros = (long) (permitsAboveThresholdToTake * length / 2.0);
        // Whatever the part above the threshold did not cover is charged at the stable interval.
        permitsToTake -= permitsAboveThresholdToTake;
      }
      // the remaining permits are served at the stable interval
      micros += (long) (stableIntervalMicros * permitsToTake);
      return micros;
    }

    /**
     * Interval for the permit at a given count above the threshold: 0 gives the stable interval,
     * and maxPermits - thresholdPermits gives stable + (cold - stable), the cold interval.
     */
    public final double permitsToTime(double permits) {
      return stableIntervalMicros + permits * slope;
    }
  }
}
