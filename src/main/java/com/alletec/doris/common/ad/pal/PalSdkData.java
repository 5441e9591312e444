/*
 * Holds an immutable set of player and session settings for the PAL SDK. Code outside this package
 * creates it through the nested Builder, because the constructor is package-private. The Builder
 * keeps mutable defaults, and each setter returns the same Builder so calls can be chained. build
 * copies the current values into a new PalSdkData and fills in a random session id when none was
 * set. Equality and hashing cover every field, and the integer array is compared by content rather
 * than by reference.
 */
package com.alletec.doris.common.ad.pal;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * Custom data for PAL SDK.
 *
 */
public class PalSdkData {
    // these are immutable, final, can propably only be set through ctor
    public final int[] supportedApiFrameworks;
    public final String descriptionUrl;
    public final boolean iconsSupported;
    public final String omidPartnerName;
    public final String omidPartnerVersion;
    public final String playerType;
    public final String playerVersion;
    public final String ppid;
    public final String sessionId;
    public final int videoPlayerWidth;
    public final int videoPlayerHeight;
    public final boolean willAdAutoPlay;
    public final boolean willAdPlayMuted;
    public final boolean continuousPlayback;
    public final int nonceLengthLimit;

    /*package*/ PalSdkData(@Nullable int[] supportedApiFrameworks,
                           @Nullable String descriptionUrl,
                           boolean iconsSupported,
                           @Nullable String omidPartnerName,
                           @Nullable String omidPartnerVersion,
                           @Nullable String playerType,
                           @Nullable String playerVersion,
                           @Nullable String ppid,
                           @Nullable String sessionId,
                           int videoPlayerWidth,
                           int videoPlayerHeight,
                           boolean willAdAutoPlay,
                           boolean willAdPlayMuted,
                           boolean continuousPlayback,
                           int nonceLengthLimit
    ) {
        // Values are stored exactly as given: nullable references stay null, and the array
        // reference is kept without copying, so equals and hashCode read whatever that array holds
        // at the time of the call.
        this.supportedApiFrameworks = supportedApiFrameworks;
        this.descriptionUrl = descriptionUrl;
        this.iconsSupported = iconsSupported;
        this.omidPartnerName = omidPartnerName;
        this.omidPartnerVersion = omidPartnerVersion;
        this.playerType = playerType;
        this.playerVersion = playerVersion;
        this.ppid = ppid;
        this.sessionId = sessionId;
        this.videoPlayerWidth = videoPlayerWidth;
        this.videoPlayerHeight = videoPlayerHeight;
        this.willAdAutoPlay = willAdAutoPlay;
        this.willAdPlayMuted = willAdPlayMuted;
        this.continuousPlayback = continuousPlayback;
        this.nonceLengthLimit = nonceLengthLimit;
    }

    /**
     * The getClass check means an instance of a subclass never equals a PalSdkData, even when
     * every field matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PalSdkData that = (PalSdkData) o;

        // Arrays.equals compares contents, so two separate arrays holding {1, 2} count as equal,
        // while a null array equals only another null array.
        if (!Arrays.equals(supportedApiFrameworks, that.supportedApiFrameworks)) return false;
        // Objects.equals is null-safe: two null URLs are equal, and a null URL never equals a
        // non-null one.
        if (!Objects.equals(descriptionUrl, that.descriptionUrl)) return false;
        if (iconsSupported != that.iconsSupported) return false;
        if (!Objects.equals(omidPartnerName, that.omidPartnerName)) return false;
        if (!Objects.equals(omidPartnerVersion, that.omidPartnerVersion)) return false;
        if (!Objects.equals(playerType, that.playerType)) return false;
        if (!Objects.equals(playerVersion, that.playerVersion)) return false;
        if (!Objects.equals(ppid, that.ppid)) return false;
        if (!Objects.equals(sessionId, that.sessionId)) return false;
        if (videoPlayerWidth != that.videoPlayerWidth) return false;
        if (videoPlayerHeight != that.videoPlayerHeight) return false;
        if (willAdAutoPlay != that.willAdAutoPlay) return false;
        if (willAdPlayMuted != that.willAdPlayMuted) return false;
        if (continuousPlayback != that.continuousPlayback) return false;
        return nonceLengthLimit == that.nonceLengthLimit;
    }

    /**
     * Arrays.hashCode hashes the array by its contents, which keeps hashCode consistent with
     * equals for arrays that are distinct but hold equal values; a null array hashes to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hash(Arrays.hashCode(supportedApiFrameworks),
                descriptionUrl,
                iconsSupported,
                omidPartnerName,
                omidPartnerVersion,
                playerType,
                playerVersion,
                ppid,
                sessionId,
                videoPlayerWidth,
                videoPlayerHeight,
                willAdAutoPlay,
                willAdPlayMuted,
                continuousPlayback,
                nonceLengthLimit
                );
    }

    /**
     * Mutable collector for PalSdkData values. Icons and autoplay default to true, and the partner
     * name, partner version, player type, player version and ppid default to the empty string. The
     * description URL, session id and array default to null, the numbers to 0 and the other flags
     * to false.
     */
    public static class Builder {
        private int[] supportedApiFrameworks;
        private String descriptionUrl;
        private boolean iconsSupported = true;
        private String omidPartnerName = "";
        private String omidPartnerVersion = "";
        private String playerType = "";
        private String playerVersion = "";
        private String ppid = "";
        /**
         * Stays null until setSessionId is called with a value; build replaces null with a random
         * UUID.
         */
        private String sessionId;
        private int videoPlayerWidth;
        private int videoPlayerHeight;
        private boolean willAdAutoPlay = true;
        private boolean willAdPlayMuted;
        private boolean continuousPlayback;
        private int nonceLengthLimit;

        public Builder() { /* empty */ }

        /**
         * Each call returns a new instance. When sessionId is null, a fresh random UUID string is
         * generated on every call, so two builds from an unchanged builder without a session id
         * carry different session ids and are not equal. Later setter calls do not alter instances
         * already built, except through the shared array.
         */
        public PalSdkData build() {
            return new PalSdkData(
                    supportedApiFrameworks,
                    descriptionUrl,
                    iconsSupported,
                    omidPartnerName,
                    omidPartnerVersion,
                    playerType,
                    playerVersion,
                    ppid,
                    sessionId == null ? UUID.randomUUID().toString() : sessionId,
                    videoPlayerWidth,
                    videoPlayerHeight,
                    willAdAutoPlay,
                    willAdPlayMuted,
                    continuousPlayback,
                    nonceLengthLimit
            );
        }

        public Builder setContinuousPlayback(boolean continuousPlayback) {
            this.continuousPlayback = continuousPlayback;
            return this;
        }

        /**
         * Unlike the partner and player setters, a null argument is stored here, which clears an
         * earlier URL.
         */
        public Builder setDescriptionUrl(@Nullable String descriptionUrl) {
            this.descriptionUrl = descriptionUrl;
            return this;
        }

        public Builder setIconsSupported(boolean iconsSupported) {
            this.iconsSupported = iconsSupported;
            return this;
        }

        public Builder setNonceLengthLimit(int nonceLengthLimit) {
            this.nonceLengthLimit = nonceLengthLimit;
            return this;
        }

        /**
         * A null argument is ignored, so the previous value stays: either the empty default or an
         * earlier non-null value. The partner version, player type, player version and ppid
         * setters follow the same rule.
         */
        public Builder setOmidPartnerName(@Nullable String omidPartnerName) {
            if (omidPartnerName != null) {
                this.omidPartnerName = omidPartnerName;
            }
            return this;
        }

        public Builder setOmidPartnerVersion(@Nullable String omidPartnerVersion) {
            if (omidPartnerVersion != null) {
                this.omidPartnerVersion = omidPartnerVersion;
            }
            return this;
        }

        public Builder setPlayerType(@Nullable String playerType) {
            if (playerType != null) {
                this.playerType = playerType;
            }
            return this;
        }

        public Builder setPlayerVersion(@Nullable String playerVersion) {
            if (playerVersion != null) {
                this.playerVersion = playerVersion;
            }
            return this;
        }

        public Builder setPpid(@Nullable String ppid) {
            if (ppid != null) {
                this.ppid = ppid;
            }
            return this;
        }

        /**
         * Passing null clears an earlier id, so the next build generates a new random one.
         */
        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * The array is kept by reference, so changes made to it later are visible in every
         * instance built from it.
         */
        public Builder setSupportedApiFrameworks(int[] supportedApiFrameworks) {
            this.supportedApiFrameworks = supportedApiFrameworks;
            return this;
        }

        public Builder setVideoPlayerHeight(int videoPlayerHeight) {
            this.videoPlayerHeight = videoPlayerHeight;
            return this;
        }

        public Builder setVideoPlayerWidth(int videoPlayerWidth) {
            this.videoPlayerWidth = videoPlayerWidth;
            return this;
        }

        public Builder setWillAdAutoPlay(boolean willAdAutoPlay) {
            this.willAdAutoPlay = willAdAutoPlay;
            return this;
        }

        public Builder setWillAdPlayMuted(boolean willAdPlayMuted) {
            this.willAdPlayMuted = willAdPlayMuted;
            return this;
        }
    }
}
