package com.alletec.doris.custom.ui.entity.playlist;

import androidx.annotation.NonNull;

/**
 * Immutable item. Once constructed, no field changes.
 */
public class PlaylistItem {
    private final long duration;
    private final String id;
    private final String imageUri;
    private final long resumePosition;
    private final String title;
    private final String type;

    /**
     * Creates new playlist item model.
     *
     * @param title          The media item title
     * @param duration       The media item duration
     * @param id             The media item id
     * @param type           The media item type
     * @param imageUri       The media item image URI
     * @param resumePosition The media item resume position
     */
    public PlaylistItem(String id, String type, String title, String imageUri, int resumePosition, int duration) {
        this.title = title;
        this.imageUri = imageUri;
        this.id = id;
        this.type = type;
        // The constructor takes resumePosition and duration as int, and they widen to long here.
        // The long getters therefore only ever return values within int range. The parameter order
        // is id, type, title, imageUri, resumePosition, duration, which does not follow the
        // javadoc order.
        this.resumePosition = resumePosition;
        this.duration = duration;
    }

    @Override
    @NonNull
    public String toString() {
        // Type, resumePosition and duration are left out of this text.
        return "PlaylistItem{" +
                "title='" + title + "'" +
                ", imageUri='" + imageUri + "'" +
                ", id='" + id + "'" +
                "}";
    }

    /**
     * @return The media item duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return The media item id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The media item image URI
     */
    public String getImageUri() {
        return imageUri;
    }

    /**
     * @return The media item resume position
     */
    public long getResumePosition() {
        return resumePosition;
    }

    /**
     * @return The media item title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The media item type
     */
    public String getType() {
        return type;
    }
}
