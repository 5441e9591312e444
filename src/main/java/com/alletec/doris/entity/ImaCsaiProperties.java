/*
 * Holds up to three ad URIs for a source: a pre-roll ad tag, a mid-roll ad tag and a mid-roll
 * slate. The String overloads of from fill unspecified slots with null, turn null or empty strings
 * into null and parse the rest, then pass everything to the Uri overload, which calls the
 * constructor. normalize then returns null when neither ad tag is set.
 */
package com.alletec.doris.entity;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Util;

public class ImaCsaiProperties implements Source.AdProperties {

    @Nullable public final Uri preRollAdTagUri;
    @Nullable public final Uri midRollAdTagUri;
    @Nullable public final Uri midRollSlateUri;

    ImaCsaiProperties(
            @Nullable Uri preRollAdTagUri,
            @Nullable Uri midRollAdTagUri,
            @Nullable Uri midRollSlateUri) {
        this.preRollAdTagUri = preRollAdTagUri;
        this.midRollAdTagUri = midRollAdTagUri;
        this.midRollSlateUri = midRollSlateUri;
    }

    /**
     * @param preRollAdTagUri String
     * @see #from(Uri, Uri, Uri)
     */
    public static ImaCsaiProperties from(@Nullable String preRollAdTagUri) {
        return from(preRollAdTagUri, null, null);
    }

    /**
     * @param preRollAdTagUri String
     * @param midRollAdTagUri String
     * @see #from(Uri, Uri, Uri)
     */
    public static ImaCsaiProperties from(@Nullable String preRollAdTagUri, @Nullable String midRollAdTagUri) {
        return from(preRollAdTagUri, midRollAdTagUri, null);
    }

    /**
     * @param preRollAdTagUri String
     * @param midRollAdTagUri String
     * @param midRollSlateUri String
     * @see #from(Uri, Uri, Uri)
     */
    public static ImaCsaiProperties from(
            @Nullable String preRollAdTagUri,
            @Nullable String midRollAdTagUri,
            @Nullable String midRollSlateUri) {
        // Example: from(null, "", s) with a non-empty s yields both ad tags null and only the
        // slate URI set.
        return from(
                TextUtils.isEmpty(preRollAdTagUri) ? null : Uri.parse(preRollAdTagUri),
                TextUtils.isEmpty(midRollAdTagUri) ? null : Uri.parse(midRollAdTagUri),
                TextUtils.isEmpty(midRollSlateUri) ? null : Uri.parse(midRollSlateUri));
    }

    public static ImaCsaiProperties from(
            @Nullable Uri preRollAdTagUri,
            @Nullable Uri midRollAdTagUri,
            @Nullable Uri midRollSlateUri) {
        return new ImaCsaiProperties(
                preRollAdTagUri,
                midRollAdTagUri,
                midRollSlateUri);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImaCsaiProperties)) {
            return false;
        }

        ImaCsaiProperties other = (ImaCsaiProperties) obj;
        return Util.areEqual(preRollAdTagUri, other.preRollAdTagUri)
                && Util.areEqual(midRollAdTagUri, other.midRollAdTagUri)
                && Util.areEqual(midRollSlateUri, other.midRollSlateUri);
    }

    /**
     * The three URIs are combined in field order with factor 31, and null counts as 0. This
     * matches equals, which compares the same three fields with Util.areEqual.
     */
    @Override
    public int hashCode() {
        int result = (preRollAdTagUri != null ? preRollAdTagUri.hashCode() : 0);
        result = 31 * result + (midRollAdTagUri != null ? midRollAdTagUri.hashCode() : 0);
        result = 31 * result + (midRollSlateUri != null ? midRollSlateUri.hashCode() : 0);
        return result;
    }

    /**
     * Returns null when both ad tags are null, even if a slate URI is set; otherwise it returns
     * this same instance unchanged. Example: from(null, null, s) normalizes to null, while from(p)
     * with a non-empty p returns itself.
     */
    public @Nullable ImaCsaiProperties normalize() {
        if (preRollAdTagUri == null && midRollAdTagUri == null) {
            return null;
        }
        return this;
    }
}
