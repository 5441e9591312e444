/*
 * Holds the ad UI's settings as three final fields: the labels, whether ad UI elements are hidden,
 * and whether the why-this-ad icon is enabled. Instances come only from Builder, since the
 * constructor is private, and the builder starts from defaults, so build() works with no setter
 * called.
 */
package com.alletec.doris.common.ad;

import androidx.annotation.NonNull;

import com.alletec.doris.common.ad.ui.AdLabels;

/**
 * Settings of the ad UI, shared by every ad overlay.
 */
public final class AdGlobalSettings {
    public final @NonNull AdLabels adLabels;
    public final boolean hideAdUiElements;
    public final boolean isWhyThisAdIconEnabled;

    private AdGlobalSettings(@NonNull AdLabels adLabels, boolean hideAdUiElements,
                             boolean isWhyThisAdIconEnabled) {
        this.adLabels = adLabels;
        this.hideAdUiElements = hideAdUiElements;
        this.isWhyThisAdIconEnabled = isWhyThisAdIconEnabled;
    }

    public static class Builder {
        /**
         * Defaults are a new AdLabels, UI elements shown and the icon enabled; each build() copies
         * the current values, so one builder can make several settings.
         */
        private AdLabels adLabels = new AdLabels();
        private boolean hideAdUiElements = false;
        private boolean isWhyThisAdIconEnabled = true;

        public Builder setAdLabels(@NonNull AdLabels adLabels) {
            this.adLabels = adLabels;
            return this;
        }

        public Builder setHideAdUiElements(boolean hideAdUiElements) {
            this.hideAdUiElements = hideAdUiElements;
            return this;
        }

        public Builder setWhyThisAdIconEnabled(boolean whyThisAdIconEnabled) {
            this.isWhyThisAdIconEnabled = whyThisAdIconEnabled;
            return this;
        }

        public AdGlobalSettings build() {
            return new AdGlobalSettings(adLabels, hideAdUiElements, isWhyThisAdIconEnabled);
        }
    }
}
