/*
 * Finds breaks and their adverts by uid or by an offset into a break, and converts milliseconds to
 * seconds. The uid lookups scan the arrays in order, so with duplicate uids the first match wins;
 * getBreakClip by uid reuses getAdIndex.
 */
package com.alletec.doris.common.ad.util;

import androidx.annotation.Nullable;

import com.alletec.doris.common.ad.sdk.AdvertBreak;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;

/**
 * Lookups of breaks and adverts by uid or position. Each tolerates nulls and gives null (or -1
 * for an index) when nothing matches.
 */
public final class AdUtil {

    public static double msToS(long ms) {
        // Divides by a double, so 1,500 ms gives 1.5 rather than a truncated 1.
        return ms / 1_000.0;
    }

    @Nullable
    public static AdvertBreak getAdBreak(@Nullable String breakUid, @Nullable AdvertBreak[] breaks) {
        if (breakUid == null || breaks == null) {
            return null;
        }
        for (AdvertBreak adBreak : breaks) {
            if (breakUid.equals(adBreak.uid)) {
                return adBreak;
            }
        }
        return null;
    }

    /**
     * The clip whose range [startInBreakMs, startInBreakMs + durationMs) holds the offset.
     */
    @Nullable
    public static AdvertBreakClip getBreakClip(int breakOffsetMs, @Nullable AdvertBreak adBreak) {
        if (adBreak == null) {
            return null;
        }
        for (AdvertBreakClip adClip : adBreak.adverts) {
            // The end is exclusive: with clips at 0 and 15,000 of 15,000 ms each, offset 15,000
            // falls in the second clip and 30,000 in none.
            if (adClip.startInBreakMs <= breakOffsetMs
                    && breakOffsetMs < adClip.startInBreakMs + adClip.durationMs) {
                return adClip;
            }
        }
        return null;
    }

    @Nullable
    public static AdvertBreakClip getBreakClip(@Nullable String advertUid, @Nullable AdvertBreak adBreak) {
        int index = getAdIndex(advertUid, adBreak);
        // An index other than -1 means getAdIndex has already checked that adBreak is non-null, so
        // the array is read only with a break.
        return index == -1 ? null : adBreak.adverts[index];
    }

    public static int getAdIndex(@Nullable String advertUid, @Nullable AdvertBreak adBreak) {
        if (advertUid == null || adBreak == null) {
            return -1;
        }
        // Returns the first matching index; a clip whose uid is null never matches, since equals
        // is called on the requested uid.
        for (int index = 0; index < adBreak.adverts.length; index++) {
            if (advertUid.equals(adBreak.adverts[index].uid)) {
                return index;
            }
        }
        return -1;
    }

    @Nullable
    public static String getAdvertUid(@Nullable AdvertBreakClip adClip) {
        return adClip == null ? null : adClip.uid;
    }

    @Nullable
    public static String getBreakUid(@Nullable AdvertBreak adBreak) {
        return adBreak == null ? null : adBreak.uid;
    }

    private AdUtil() {
    }
}
