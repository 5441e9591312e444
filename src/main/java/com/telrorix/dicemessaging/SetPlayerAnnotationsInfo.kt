package com.telrorix.dicemessaging

/**
 * Data class, so two infos compare equal when their annotation lists hold equal PlayerAnnotation
 * values in the same order.
 */
data class SetPlayerAnnotationsInfo(
    val annotations: List<PlayerAnnotation>,
) {
    /**
     * Values for PlayerAnnotation.type. The field is a plain String, so any other string also
     * compiles.
     */
    object AnnotationType {
        const val RECTANGLE = "RECTANGLE"
        const val TEXT = "TEXT"
        const val DRAWABLE = "DRAWABLE"
    }

    /**
     * Both position objects define CENTER as the same string, so the value alone does not tell the
     * axis; the field holding it does.
     */
    object VerticalPosition {
        const val TOP = "TOP"
        const val CENTER = "CENTER"
        const val BOTTOM = "BOTTOM"
    }

    object HorizontalPosition {
        const val START = "START"
        const val CENTER = "CENTER"
        const val END = "END"
    }

    /**
     * Every field has a default, so PlayerAnnotation() is a TOP, CENTER rectangle at position 0
     * and live timestamp 0, with no text or drawable.
     */
    data class PlayerAnnotation(
        // Type of annotation.
        val type: String = AnnotationType.RECTANGLE,
        // Vertical position of the annotation.
        val verticalPosition: String= VerticalPosition.TOP,
        // Horizontal position of the annotation.
        val horizontalPosition: String= HorizontalPosition.CENTER,
        // Position of the annotation in the timeline of the video.
        val position: Long= 0,
        // Position of the annotation in live absolute timestamp.
        val liveTimestamp: Long= 0,
        // Vertical margin for this annotation, in dp pixels
        val marginVerticalDp: Float = 0F,
        // If true, this annotation will be shown only on full screen.
        val showOnFullScreenOnly: Boolean = false,
        // If true, this annotation will be scrubbed with video's scrub progress, If false, this annotation will move with the player frame with no regards to the progress bar.
        val scrubSticky: Boolean = true,
        // If true, this annotation will be clickable.
        val clickable: Boolean = false,
        // If true, for this annotation - any part of the annotation can be drawn on area out of player bounds, else any part of the annotation will be clipped and not drawn (Default is false).
        val canDrawOutsideBounds: Boolean = false,
        // Minimum width of this annotation, in dp. Default is null.
        val minWidthInDp: Float? = null,
        // Name of the displayed image
        val name: String? = null,
        // Thumbnail of the displayed image
        val thumbnailUrl: String? = null,
        // Resource id of drawable to be drawn on this annotation view. Default is null (no drawable).
        val drawableResId: Int? = null,
        // Size in dp of the image
        val drawableSizeInDp: Float? = null,
        // The text to draw on this annotation.
        val text: String? = null,
        // The text size to draw text on this annotation.
        val textSizeSp: Float? = null,
        // The text color to draw the inner text of this annotation.
        val textColor: Int? = null,
    )
}
