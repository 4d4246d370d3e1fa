/*
 * Turns a retry attempt count into a wait: 120 ms per attempt below 5, then a flat 2000 ms once
 * recovering.
 */
package com.cc.nearbytransfer.transport;

public final class TransportRetryPolicy {
    private static final long FAST_STEP_MS = 120L;
    private static final long RECOVERING_DELAY_MS = 2_000L;
    private static final int RECOVERING_THRESHOLD = 5;

    private TransportRetryPolicy() {
    }

    public static long delayMs(int attempt) {
        // Zero or negative attempts count as 1, giving 120 ms.
        int safeAttempt = Math.max(1, attempt);
        if (safeAttempt >= RECOVERING_THRESHOLD) {
            return RECOVERING_DELAY_MS;
        }
        return safeAttempt * FAST_STEP_MS;
    }

    public static boolean isRecovering(int attempt) {
        return attempt >= RECOVERING_THRESHOLD;
    }
}
