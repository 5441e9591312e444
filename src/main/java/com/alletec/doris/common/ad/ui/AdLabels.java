/*
 * Holds the five texts of the ad overlay; each getter returns the stored text or, when it is null,
 * a fixed English default. Equality and hashing use the stored fields, not the getter results.
 */
package com.alletec.doris.common.ad.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Labels shown in the ad overlay, with default texts for unset values.
 */
public class AdLabels {

    // Ads CountDown Label
    private String adsCountDownAdLabel;
    // Ads CountDown Label
    private String adsCountDownOfLabel;
    // Learn More Label
    private String learnMoreLabel;
    // Skip CountDown Label
    private String skipCountDownLabel;
    // Skip Ad Label
    private String skipLabel;

    /**
     * Leaves every label null, so each getter returns its default.
     */
    public AdLabels() {}

    /**
     * The learn-more label comes first here, unlike the field order; any argument may be null to
     * keep that label's default.
     */
    public AdLabels(@Nullable String learnMoreLabel,
                    @Nullable String adsCountDownAdLabel,
                    @Nullable String adsCountDownOfLabel,
                    @Nullable String skipCountDownLabel,
                    @Nullable String skipLabel) {
        this.learnMoreLabel = learnMoreLabel;
        this.adsCountDownAdLabel = adsCountDownAdLabel;
        this.adsCountDownOfLabel = adsCountDownOfLabel;
        this.skipCountDownLabel = skipCountDownLabel;
        this.skipLabel = skipLabel;
    }

    @Override
    public boolean equals(Object o) {
        // Compares raw fields, so an object holding null and one holding the default text (for
        // example skipLabel null versus "Skip Ad") are not equal, although their getters return
        // the same string.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdLabels adLabels = (AdLabels) o;
        return Objects.equals(learnMoreLabel, adLabels.learnMoreLabel)
                && Objects.equals(adsCountDownAdLabel, adLabels.adsCountDownAdLabel)
                && Objects.equals(adsCountDownOfLabel, adLabels.adsCountDownOfLabel)
                && Objects.equals(skipCountDownLabel, adLabels.skipCountDownLabel)
                && Objects.equals(skipLabel, adLabels.skipLabel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(learnMoreLabel, adsCountDownAdLabel, adsCountDownOfLabel, skipCountDownLabel, skipLabel);
    }

    @NonNull
    public String getAdsCountDownAdLabel() {
        // Only null falls back to the default; any non-null value is returned unchanged.
        return adsCountDownAdLabel == null ? "Ad" : adsCountDownAdLabel;
    }

    @NonNull
    public String getAdsCountDownOfLabel() {
        return adsCountDownOfLabel == null ? "of" : adsCountDownOfLabel;
    }

    @NonNull
    public String getLearnMoreLabel() {
        return learnMoreLabel == null ? "More Info" : learnMoreLabel;
    }

    @NonNull
    public String getSkipCountDownLabel() {
        return skipCountDownLabel == null ? "Skip in" : skipCountDownLabel;
    }

    @NonNull
    public String getSkipLabel() {
        return skipLabel == null ? "Skip Ad" : skipLabel;
    }
}
