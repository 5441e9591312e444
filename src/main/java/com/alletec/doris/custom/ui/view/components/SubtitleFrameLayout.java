/*
 * Keeps subtitle cues within the player's visible area when this frame, sized by the aspect-ratio
 * content frame, is larger than the player view. After each measure it posts a task that splits
 * the size difference evenly as padding on the subtitle view's first child. Nothing happens until
 * setPlayerView has been called.
 */
package com.alletec.doris.custom.ui.view.components;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.media3.ui.SubtitleView;

public class SubtitleFrameLayout extends SafeAreaFrameLayout {

    /**
     * Only its measured width and height are read.
     */
    private View playerView;

    public SubtitleFrameLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        adjustPadding();
    }

    private void adjustPadding() {
        if (playerView == null) return;
        // Posted so the player's size is read after the current measure pass; the check below
        // skips a player not yet measured.
        playerView.post(() -> {
            if (playerView.getMeasuredHeight() == 0 || playerView.getMeasuredWidth() == 0) return;

            final int paddingTopBottom;
            if (getMeasuredHeight() > playerView.getMeasuredHeight()) {
                // Half the excess goes to each side: a frame 2400 tall over a player 2160 tall
                // gives 120 top and 120 bottom. A frame no larger than the player gets 0.
                paddingTopBottom = (getMeasuredHeight() - playerView.getMeasuredHeight()) / 2;
            } else {
                paddingTopBottom = 0;
            }

            final int paddingLeftRight;
            if (getMeasuredWidth() > playerView.getMeasuredWidth()) {
                paddingLeftRight = (getMeasuredWidth() - playerView.getMeasuredWidth()) / 2;
            } else {
                paddingLeftRight = 0;
            }

            final View subtitleView = getChildAt(0);
            // Expects the subtitle view as this frame's first child and a first child inside it;
            // otherwise the padding is left as it was.
            if (!(subtitleView instanceof SubtitleView)) return;
            final View subtitleContainerView = ((SubtitleView) subtitleView).getChildAt(0);
            if (subtitleContainerView == null) return;

            subtitleContainerView.setPadding(paddingLeftRight,
                    paddingTopBottom,
                    paddingLeftRight,
                    paddingTopBottom);

        });
    }

    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
    }

}
