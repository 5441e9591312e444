/*
 * Holds the metadata a player view shows for one item: title, start and end times, description,
 * image URLs, an optional watermark, annotations and skip markers. Instances are made only through
 * the nested Builder, whose build passes its current values to the private constructor. Title,
 * dates, channel logo URL and annotations stay assignable after construction, while the other
 * fields are final. hasAdvancedAnnotation reads the annotations list to tell whether any
 * annotation has a type other than rectangle.
 */
package com.alletec.doris.custom.ui.view.viewmodels;

import androidx.annotation.Nullable;

import com.alletec.doris.custom.ui.entity.annotation.Annotation;
import com.alletec.doris.custom.ui.entity.marker.SkipMarker;
import com.alletec.doris.custom.ui.entity.watermark.Watermark;

import java.util.List;

public class MetadataViewModel {

    public final String description;
    public final String thumbnailUrl;
    @Nullable
    public final Watermark watermark;
    /**
     * These five fields are not final, unlike description, thumbnail URL, watermark and skip
     * markers, so they can be replaced on an instance that already exists.
     */
    public String title;
    public long startDate;
    public long endDate;
    public String channelLogoUrl;
    public List<Annotation> annotations;
    public final List<SkipMarker> skipMarkers;

    private MetadataViewModel(
            String title,
            long startDate,
            long endDate,
            String description,
            String thumbnailUrl,
            String channelLogoUrl,
            @Nullable Watermark watermark,
            List<Annotation> annotations,
            List<SkipMarker> skipMarkers) {
        this.title = title;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.thumbnailUrl = thumbnailUrl;
        this.channelLogoUrl = channelLogoUrl;
        this.watermark = watermark;
        this.annotations = annotations;
        this.skipMarkers = skipMarkers;
    }

    /**
     * Each setter returns the builder so calls can be chained. A value that is never set reaches
     * the model as null, or as 0 for the two dates. build may be called more than once, and each
     * call makes a new model from the values held at that moment, with the same list references.
     */
    public static class Builder {

        private String title;
        private long startDate;
        private long endDate;
        private String description;
        private String thumbnailUrl;
        private String channelLogoUrl;
        private Watermark watermark;
        private List<Annotation> annotations;
        private List<SkipMarker> skipMarkers;

        public MetadataViewModel build() {
            return new MetadataViewModel(title, startDate, endDate, description, thumbnailUrl, channelLogoUrl, watermark, annotations, skipMarkers);
        }

        public Builder setAnnotations(List<Annotation> annotations) {
            this.annotations = annotations;
            return this;
        }

        public Builder setChannelLogo(String channelLogoUrl) {
            this.channelLogoUrl = channelLogoUrl;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setEndDate(long endDate) {
            this.endDate = endDate;
            return this;
        }
        public Builder setSkipMarkers(List<SkipMarker> skipMarkers) {
            this.skipMarkers = skipMarkers;
            return this;
        }

        public Builder setStartDate(long startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setWatermark(Watermark watermark) {
            this.watermark = watermark;
            return this;
        }
    }

    /**
     * Returns true as soon as one annotation's type is not RECTANGLE. A null list, an empty list
     * or a list of only rectangles gives false. Every element must be non-null, because getType is
     * called on each one.
     */
    public boolean hasAdvancedAnnotation() {
        if (annotations != null) {
            for (Annotation annotation : annotations) {
                if (annotation.getType() != Annotation.Type.RECTANGLE) {
                    return true;
                }
            }
        }
        return false;
    }
}
