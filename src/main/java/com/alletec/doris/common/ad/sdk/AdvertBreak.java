/*
 * Models one ad break as its id, its start and duration in milliseconds, per-event analytic URL
 * lists and its ordered clips. Activity and tracking state live in the clips: the break passes
 * reset and setActive on to each clip and derives its own activity from theirs. areEqual compares
 * two breaks field by field and then clip by clip.
 */
package com.alletec.doris.common.ad.sdk;

import androidx.annotation.Nullable;

import com.alletec.doris.common.ad.util.AdUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An ad break holding its adverts
 *
 */
public final class AdvertBreak {
    public final String breakId;
    public final long durationMs;
    public final long startMs;
    public final AdvertBreakClip[] adverts;
    public final Map<AdvertSessionManager.AnalyticEvent, String[]> analytics;
    public final String uid;

    public AdvertBreak(
            String breakId,
            long startMs,
            long durationMs,
            @Nullable Map<AdvertSessionManager.AnalyticEvent, String[]> analytics,
            @Nullable AdvertBreakClip[] adverts
    ) {
        this.breakId = breakId;
        this.startMs = startMs;
        this.durationMs = durationMs;
        // Null analytics or adverts become empty containers, so the loops in this class never meet
        // a null.
        this.analytics = analytics == null ? new HashMap<>(0) : analytics;
        this.adverts = adverts == null ? new AdvertBreakClip[0] : adverts;
        // The uid is the start time as text; for example, startMs 30000 gives "30000", so two
        // breaks that start at the same time share a uid.
        this.uid = String.valueOf(startMs);
    }

    /**
     * Resets analytic playback time and activity of the ads
     */
    /*package*/ void reset() {
        for (AdvertBreakClip ad : adverts) {
            ad.reset();
        }
    }

    /**
     * Sets all ads active or inactive
     */
    /*package*/ void setActive(boolean active) {
        for (AdvertBreakClip ad : adverts) {
            ad.setActive(active);
        }
    }

    /**
     * Checks for activity, break and ad.
     * Tells if owner can be considered active.
     */
    public boolean isActive() {
        boolean isOneAdActive = false;
        for (AdvertBreakClip ad : this.adverts) {
            if (ad.isActive()) {
                isOneAdActive = true;
                break;
            }
        }
        // A break with no clips counts as active; otherwise at least one clip must be active.
        return isOneAdActive || this.adverts.length == 0;
    }

    public String toText() {
        // A null breakId prints as '-', and each clip then appends its own text after the break
        // fields.
        StringBuilder sb = new StringBuilder()
                .append("Break{uid='").append(uid)
                .append("', id='").append(breakId == null ? '-' : breakId)
                .append("', dur=").append(AdUtil.msToS(durationMs))
                .append(", act=").append(isActive())
                .append(", ads=").append(adverts.length)
        ;
        for (AdvertBreakClip ad : adverts) {
            sb.append(", ").append(ad.toText());
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Null equals only null. The analytics maps are not compared. Clips are compared pairwise in
     * order, and clip equality includes tracking position and active flag, so breaks holding the
     * same data stop being equal once their playback state differs.
     */
    public static boolean areEqual(@Nullable AdvertBreak adA, @Nullable AdvertBreak adB) {
        boolean equal = false;
        if (adA == null) {
            equal = adB == null;
        } else {
            if (adB != null) {
                equal = Objects.equals(adA.breakId, adB.breakId)
                        && adA.startMs == adB.startMs
                        && adA.durationMs == adB.durationMs
                        && adA.adverts.length == adB.adverts.length;
                if (equal) {
                    // The lengths were already checked to be equal, so index i is valid in both
                    // arrays; the loop returns false at the first differing clip.
                    for (int i = 0; i < adA.adverts.length; i++) {
                        if (!AdvertBreakClip.areEqual(adA.adverts[i], adB.adverts[i])) {
                            return false;
                        }
                    }
                }
            }
        }
        return equal;
    }
}
