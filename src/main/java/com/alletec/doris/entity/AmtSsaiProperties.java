/*
 * Holds the ad tracking URI for one source as ad properties. It is built through a one-shot
 * Builder that returns null instead of an object when no tracking URL was set. Equality and
 * hashing depend only on the parsed URI.
 */
package com.alletec.doris.entity;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

public class AmtSsaiProperties implements Source.AdProperties {
    public static class Builder {
        private String adTrackingUrl;
        /**
         * The first build sets this flag. After that, both setAdTrackingUrl and build fail the
         * state check and throw IllegalStateException.
         */
        private boolean buildCalled;

        public Builder setAdTrackingUrl(String adTrackingUrl) {
            Assertions.checkState(!buildCalled);
            this.adTrackingUrl = adTrackingUrl;
            return this;
        }

        public AmtSsaiProperties build() {
            Assertions.checkState(!buildCalled);
            buildCalled = true;
            // A null or empty URL gives null rather than an object, so callers of build must
            // handle a missing result.
            return TextUtils.isEmpty(adTrackingUrl) ? null : new AmtSsaiProperties(Uri.parse(adTrackingUrl));
        }
    }

    private final Uri adTrackingUri;

    AmtSsaiProperties(Uri adTrackingUri) {
        this.adTrackingUri = adTrackingUri;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AmtSsaiProperties)) {
            return false;
        }

        AmtSsaiProperties other = (AmtSsaiProperties) obj;
        return Util.areEqual(adTrackingUri, other.adTrackingUri);
    }

    @Override
    public int hashCode() {
        return adTrackingUri != null ? adTrackingUri.hashCode() : 0;
    }

    @Nullable
    public Uri getAdTrackingUri() {
        return adTrackingUri;
    }
}
