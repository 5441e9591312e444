package com.alletec.doris;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * The SDK's player, as the SDK's caller hands it in. Times are in milliseconds.
 */
public interface DorisPlayer {
    ExoPlayer getExoPlayer();

    long getWindowStartTime();

    long getDuration();

    long getCurrentPosition();
}
