/*
 * Describes one annotation placed on a time bar: its kind (rectangle, text or drawable),
 * placement, position in time and display flags, plus fields used by only one kind. Instances are
 * filled either through the public setters or through the nested Builder, which writes straight
 * into a single held instance and returns it from build. getTimeBarPosition chooses between the
 * fixed position and a value derived from liveTimestamp and the caller's current time.
 */
package com.alletec.doris.custom.ui.entity.annotation;

import com.alletec.doris.Constants;

public class Annotation {
    // Marker for an unknown current time
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /**
     * These defaults hold unless a setter or the Builder changes them: a rectangle at top centre,
     * at position 0, scrub-sticky, not clickable, shown outside full screen too.
     */
    private Type type = Type.RECTANGLE;
    private VerticalPosition verticalPosition = VerticalPosition.TOP;
    private HorizontalPosition horizontalPosition = HorizontalPosition.CENTER;
    /**
     * Returned by getTimeBarPosition whenever the live branch is not taken.
     */
    private long position = 0;
    private long liveTimestamp = 0;
    private float marginVerticalDp = 0;
    private boolean showOnFullScreenOnly = false;
    private boolean scrubSticky = true;
    private boolean clickable = false;
    private boolean canDrawOutsideBounds = false;
    /**
     * The boxed optional values in this class stay null until set, so callers must null-check
     * their getters before unboxing.
     */
    private Float minWidthInDp = null;

    private String name = null;
    private String thumbnailUrl = null;

    // Rectangle
    private float rectangleHeight = -1f;

    // Drawable annotation
    private Integer drawableResId = null;
    private Float drawableSizeInDp = null;

    // Text annotation
    private String text = null;
    private Float textSizeSp = null;
    private Integer textColor = null;

    /**
     * Returns liveTimestamp minus currentTime when currentTime is not TIME_UNSET and liveTimestamp
     * passes Constants.isValidTimeStamp; otherwise it returns position unchanged. For example,
     * liveTimestamp 10000 with currentTime 4000 gives 6000, while currentTime equal to TIME_UNSET
     * gives position whatever liveTimestamp holds. The result goes negative when currentTime
     * exceeds liveTimestamp.
     */
    public long getTimeBarPosition(long currentTime) {
        if (currentTime != TIME_UNSET && Constants.isValidTimeStamp(liveTimestamp)) {
            return liveTimestamp - currentTime;
        }
        return position;
    }

    public Integer getDrawableResId() {
        return drawableResId;
    }

    public Float getDrawableSizeInDp() {
        return drawableSizeInDp;
    }

    public HorizontalPosition getHorizontalPosition() {
        return horizontalPosition;
    }

    public long getLiveTimestamp() {
        return liveTimestamp;
    }

    public float getMarginVerticalDp() {
        return marginVerticalDp;
    }

    public Float getMinWidthInDp() {
        return minWidthInDp;
    }

    public String getName() {
        return name;
    }

    public long getPosition() {
        return position;
    }

    public float getRectangleHeight() {
        return rectangleHeight;
    }

    public String getText() {
        return text;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public Float getTextSizeSp() {
        return textSizeSp;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Type getType() {
        return type;
    }

    public VerticalPosition getVerticalPosition() {
        return verticalPosition;
    }

    public boolean isCanDrawOutsideBounds() {
        return canDrawOutsideBounds;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isScrubSticky() {
        return scrubSticky;
    }

    public boolean isShowOnFullScreenOnly() {
        return showOnFullScreenOnly;
    }

    /**
     * None of the setters validate their input; any value, including null for the enums and boxed
     * fields, is stored as given.
     */
    public void setCanDrawOutsideBounds(boolean canDrawOutsideBounds) {
        this.canDrawOutsideBounds = canDrawOutsideBounds;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setDrawableResId(Integer drawableResId) {
        this.drawableResId = drawableResId;
    }

    public void setDrawableSizeInDp(Float drawableSizeInDp) {
        this.drawableSizeInDp = drawableSizeInDp;
    }

    public void setHorizontalPosition(HorizontalPosition horizontalPosition) {
        this.horizontalPosition = horizontalPosition;
    }

    public void setLiveTimestamp(long liveTimestamp) {
        this.liveTimestamp = liveTimestamp;
    }

    public void setMarginVerticalDp(float marginVerticalDp) {
        this.marginVerticalDp = marginVerticalDp;
    }

    public void setMinWidthInDp(Float minWidthInDp) {
        this.minWidthInDp = minWidthInDp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setRectangleHeight(float rectangleHeight) {
        this.rectangleHeight = rectangleHeight;
    }

    public void setScrubSticky(boolean scrubSticky) {
        this.scrubSticky = scrubSticky;
    }

    public void setShowOnFullScreenOnly(boolean showOnFullScreenOnly) {
        this.showOnFullScreenOnly = showOnFullScreenOnly;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public void setTextSizeSp(Float textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Changing the type leaves the fields of the other kinds untouched, so values set for an
     * earlier kind are carried along.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public void setVerticalPosition(VerticalPosition verticalPosition) {
        this.verticalPosition = verticalPosition;
    }

    public enum HorizontalPosition {
        START, CENTER, END
    }

    /**
     * Picks which commented field group applies: rectangleHeight for RECTANGLE, text with its size
     * and colour for TEXT, and drawableResId with its size for DRAWABLE.
     */
    public enum Type {
        RECTANGLE, TEXT, DRAWABLE
    }

    public enum VerticalPosition {
        TOP, CENTER, BOTTOM
    }

    /**
     * Each setter writes directly into the one Annotation created with this builder and returns
     * the builder for chaining; fields left unset keep the class defaults.
     */
    public static class Builder {
        private final Annotation annotation = new Annotation();

        public Builder setType(Type type) {
            annotation.type = type;
            return this;
        }

        public Builder setVerticalPosition(VerticalPosition verticalPosition) {
            annotation.verticalPosition = verticalPosition;
            return this;
        }

        public Builder setHorizontalPosition(HorizontalPosition horizontalPosition) {
            annotation.horizontalPosition = horizontalPosition;
            return this;
        }

        public Builder setPosition(long position) {
            annotation.position = position;
            return this;
        }

        public Builder setLiveTimestamp(long liveTimestamp) {
            annotation.liveTimestamp = liveTimestamp;
            return this;
        }

        public Builder setMarginVerticalDp(float marginVerticalDp) {
            annotation.marginVerticalDp = marginVerticalDp;
            return this;
        }

        public Builder setShowOnFullScreenOnly(boolean showOnFullScreenOnly) {
            annotation.showOnFullScreenOnly = showOnFullScreenOnly;
            return this;
        }

        public Builder setScrubSticky(boolean scrubSticky) {
            annotation.scrubSticky = scrubSticky;
            return this;
        }

        public Builder setClickable(boolean clickable) {
            annotation.clickable = clickable;
            return this;
        }

        public Builder setCanDrawOutsideBounds(boolean canDrawOutsideBounds) {
            annotation.canDrawOutsideBounds = canDrawOutsideBounds;
            return this;
        }

        public Builder setMinWidthInDp(Float minWidthInDp) {
            annotation.minWidthInDp = minWidthInDp;
            return this;
        }

        public Builder setName(String name) {
            annotation.name = name;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            annotation.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setRectangleHeight(float rectangleHeight) {
            annotation.rectangleHeight = rectangleHeight;
            return this;
        }

        public Builder setDrawableResId(Integer drawableResId) {
            annotation.drawableResId = drawableResId;
            return this;
        }

        public Builder setDrawableSizeInDp(Float drawableSizeInDp) {
            annotation.drawableSizeInDp = drawableSizeInDp;
            return this;
        }

        public Builder setText(String text) {
            annotation.text = text;
            return this;
        }

        public Builder setTextSizeSp(Float textSizeSp) {
            annotation.textSizeSp = textSizeSp;
            return this;
        }

        public Builder setTextColor(Integer textColor) {
            annotation.textColor = textColor;
            return this;
        }

        /**
         * Returns the same held instance on every call, so two builds yield one shared object, and
         * later setter calls on this builder also change annotations already returned.
         */
        public Annotation build() {
            return annotation;
        }
    }
}
