package com.alletec.doris;

/**
 * Constants and checks shared across the SDK.
 */
public final class Constants {

    /**
     * 2000-01-01T00:00:00Z in epoch milliseconds. Stream positions stay far below it (it is about
     * 30 years of playback), while wall-clock times of today's live streams are above it.
     */
    private static final long MIN_VALID_TIMESTAMP_MS = 946_684_800_000L;

    /**
     * Tells a wall-clock timestamp (epoch milliseconds) from a position in a stream.
     */
    public static boolean isValidTimeStamp(long timeMs) {
        return timeMs >= MIN_VALID_TIMESTAMP_MS;
    }

    private Constants() {
    }
}
