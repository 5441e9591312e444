/*
 * Builder variant that produces an ExoDorisClipInsertionPlayer, passing all inherited builder
 * settings plus an optional second SurfaceView that the clip player renders to.
 */
package com.alletec.doris.clipinsertion;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.util.Assertions;

import com.alletec.doris.ExoDorisBuilder;

import javax.annotation.Nullable;

public class ExoDorisClipInsertionBuilder extends ExoDorisBuilder {

    @Nullable private SurfaceView clipSurfaceView;

    public ExoDorisClipInsertionBuilder(Context context) {
        super(context);
    }

    @Override
    public ExoDorisClipInsertionPlayer build() {
        // Single use: a second build call fails this state assertion.
        Assertions.checkState(!buildCalled);
        buildCalled = true;
        return new ExoDorisClipInsertionPlayer(context, playWhenReady, userAgent, loadBufferMs,
                httpTimeoutMs, forwardIncrementMs, rewindIncrementMs, enableManifestScte35, audioVolume,
                playbackQuality, plugins, surfaceView, buildParameters(), renderersFactory, clock,
                networkInterceptor, cmcdConfigurationFactory, tracksPolicy, clipSurfaceView, beaconManager
        );
    }

    /**
     * The view is handed unchanged to each clip player the built player creates; null is accepted.
     */
    public ExoDorisClipInsertionBuilder setClipSurfaceView(@Nullable SurfaceView clipSurfaceView) {
        this.clipSurfaceView = clipSurfaceView;
        return this;
    }
}
