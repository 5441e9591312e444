/*
 * Wraps the main ExoDoris player with a second, on-demand ExoDoris player for clips, and routes
 * play, pause and seekTo to the clip while one is loaded. switchToClip pauses the content, builds
 * and starts a clip player, and swaps surface visibility so the clip surface shows in place of the
 * content one. switchToContent releases the clip, shows the content surface again and resumes
 * content. The clip counts as active only while a clip player exists, so releasing it is what ends
 * clip mode.
 */
package com.alletec.doris.clipinsertion;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.ExoDorisBuilder;
import com.alletec.doris.beacon.BeaconManager;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.entity.TracksPolicy;
import com.alletec.doris.plugin.Plugin;

import java.util.List;

import okhttp3.Interceptor;

public class ExoDorisClipInsertionPlayer extends ExoDoris {

    /**
     * Created once in the constructor; it owns at most one clip player at a time.
     */
    private final ClipInsertionPlayer clipInsertionPlayer;

    public ExoDorisClipInsertionPlayer(
            Context context,
            boolean playWhenReady,
            String userAgent,
            int loadBufferMs,
            long httpTimeoutMs,
            long forwardIncrementMs,
            long rewindIncrementMs,
            boolean enableManifestScte35,
            float audioVolume,
            PlaybackQuality playbackQuality,
            List<Plugin> plugins,
            SurfaceView surfaceView,
            DefaultTrackSelector.Parameters parameters,
            RenderersFactory renderersFactory,
            Clock clock,
            Interceptor networkInterceptor,
            CmcdConfiguration.Factory cmcdConfigurationFactory,
            TracksPolicy tracksPolicy,
            SurfaceView clipSurfaceView,
            BeaconManager beaconManager) {
        super(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs, forwardIncrementMs,
                rewindIncrementMs, enableManifestScte35, audioVolume, playbackQuality, plugins,
                surfaceView, parameters, renderersFactory, clock, networkInterceptor,
                cmcdConfigurationFactory, tracksPolicy, beaconManager);
        // Created after super, so the inner helper can use the inherited context and surfaceView
        // fields.
        clipInsertionPlayer = new ClipInsertionPlayer(clipSurfaceView);
    }

    @Override
    public void play() {
        // While a clip is loaded, the clip gets control and the content player is left paused.
        if (clipInsertionPlayer.isActive()) {
            clipInsertionPlayer.play();
        } else {
            super.play();
        }
    }

    @Override
    public void pause() {
        if (clipInsertionPlayer.isActive()) {
            clipInsertionPlayer.pause();
        } else {
            super.pause();
        }
    }

    @Override
    public void seekTo(long position) {
        if (clipInsertionPlayer.isActive()) {
            // The position applies to the clip's own timeline, not the content's.
            clipInsertionPlayer.seekTo(position);
        } else {
            super.seekTo(position);
        }
    }

    @Override
    public void release() {
        // The clip player is released before the content player, so no clip outlives its host.
        clipInsertionPlayer.release();
        super.setDorisListener(null);
        super.release();
    }

    public void switchToClip(String clipUrl) {
        // Pausing the content first keeps both players from playing at once.
        if (getExoPlayer() != null) {
            getExoPlayer().pause();
        }
        // A null URL leaves any existing clip as it is; play then resumes that clip, or does
        // nothing when none exists.
        clipInsertionPlayer.load(clipUrl);
        clipInsertionPlayer.play();
    }

    public void switchToContent() {
        // With no clip loaded, the surfaces and content playback are left as they are.
        if (!clipInsertionPlayer.isActive()) {
            return;
        }
        clipInsertionPlayer.release();
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
        if (getExoPlayer() != null) {
            getExoPlayer().play();
        }
    }

    /**
     * Owns the clip player's lifecycle and the visibility of both surfaces, and is set as the clip
     * player's DorisListener.
     */
    private class ClipInsertionPlayer implements DorisPlayerOutput {
        private final SurfaceView clipSurfaceView;
        private ExoDoris clipPlayer;

        public ClipInsertionPlayer(SurfaceView clipSurfaceView) {
            this.clipSurfaceView = clipSurfaceView;
        }

        public void load(String clipUrl) {
            if (clipUrl == null) {
                return;
            }
            // Each load releases the previous clip, so only one clip player exists.
            if (clipPlayer != null) {
                clipPlayer.release();
            }
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(clipUrl);
            Source clip = new SourceBuilder().setMediaItemBuilder(mediaItemBuilder).build();
            // With playWhenReady false, the clip loads without starting; playback begins only when
            // play swaps the surfaces.
            clipPlayer = new ExoDorisBuilder(context)
                    .setPlayWhenReady(false)
                    .setSurfaceView(clipSurfaceView)
                    .build();

            clipPlayer.setDorisListener(this);

            clipPlayer.load(clip);
        }

        public void play() {
            if (clipPlayer != null) {
                // Shows the clip surface and hides the content surface before starting, so the
                // clip is drawn in place of the content.
                if (clipSurfaceView != null) {
                    clipSurfaceView.setVisibility(View.VISIBLE);
                }
                if (surfaceView != null) {
                    surfaceView.setVisibility(View.GONE);
                }
                clipPlayer.play();
            }
        }

        public void pause() {
            if (clipPlayer != null) {
                clipPlayer.pause();
            }
        }

        public void seekTo(long position) {
            if (clipPlayer != null) {
                clipPlayer.seekTo(position);
            }
        }

        public void release() {
            if (clipPlayer != null) {
                // Only the clip surface is hidden here; switchToContent is what makes the content
                // surface visible again.
                if (clipSurfaceView != null) {
                    clipSurfaceView.setVisibility(View.GONE);
                }
                clipPlayer.release();
                // Clearing the reference makes isActive false, so play, pause and seekTo go back
                // to the content player.
                clipPlayer = null;
            }
        }

        public boolean isActive() {
            return clipPlayer != null;
        }
    }
}
