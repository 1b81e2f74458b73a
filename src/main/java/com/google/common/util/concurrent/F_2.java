package com.google.common.util.concurrent;

/**
 * Marker carried by SmoothRateLimiter; it has no counterpart in the Guava release the app uses.
 */
public @interface F_2 {
}
