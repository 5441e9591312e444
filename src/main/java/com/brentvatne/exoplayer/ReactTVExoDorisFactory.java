/*
 * Builds an ExoDoris player by choosing a builder subclass from the ad type and wiring the
 * ad-specific collaborators onto it. It then applies the shared playback settings and calls build.
 * The short createPlayer overload only fills in defaults and delegates to the long one, so all
 * construction runs through a single path. No state is kept between calls.
 */
package com.brentvatne.exoplayer;

import android.content.Context;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alletec.doris.ExoDoris;
import com.alletec.doris.ExoDorisBuilder;
import com.alletec.doris.common.ad.AdGlobalSettings;
import com.alletec.doris.common.ad.ui.AdChoicesClickViewRenderer;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.TracksPolicy;
import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiBuilder;
import com.alletec.doris.ext.imacsailive.ExoDorisImaCsaiLiveBuilder;
import com.alletec.doris.ext.imadai.ExoDorisImaDaiBuilder;
import com.alletec.doris.ext.yossai.ExoDorisYoSsaiBuilder;
import com.alletec.doris.plugin.Plugin;

import java.util.List;

public final class ReactTVExoDorisFactory {
    /**
     * Convenience overload: playWhenReady becomes true, and userAgent, plugins and paramsBuilder
     * are passed as null, leaving their handling to the builder.
     */
    public ExoDoris createPlayer(
            Context context,
            DorisAdEvent.AdType adsType,
            int loadBufferMs,
            long forwardIncrementMs,
            long rewindIncrementMs,
            AdViewProvider adViewProvider,
            AdChoicesClickViewRenderer adChoicesClickViewRenderer,
            AdGlobalSettings adGlobalSettings,
            TracksPolicy tracksPolicy
            ) {
        return createPlayer(
                context,
                adsType,
                true,
                null,
                loadBufferMs,
                forwardIncrementMs,
                rewindIncrementMs,
                null,
                null,
                adViewProvider,
                adChoicesClickViewRenderer,
                adGlobalSettings,
                tracksPolicy
                );
    }

    public ExoDoris createPlayer(
            Context context,
            DorisAdEvent.AdType adsType,
            boolean playWhenReady,
            String userAgent,
            int loadBufferMs,
            long forwardIncrementMs,
            long rewindIncrementMs,
            List<Plugin> plugins,
            DefaultTrackSelector.Parameters.Builder paramsBuilder,
            AdViewProvider adViewProvider,
            AdChoicesClickViewRenderer adChoicesClickViewRenderer,
            AdGlobalSettings adGlobalSettings,
            TracksPolicy tracksPolicy
    ) {
        // YO_SSAI also receives the ad-choices renderer and global ad settings, while IMA_DAI,
        // IMA_CSAI_LIVE and IMA_CSAI receive only the ad view provider. Any other value, including
        // null, falls through to the plain ExoDorisBuilder with no ad setup.
        ExoDorisBuilder builder;
        if (adsType == DorisAdEvent.AdType.YO_SSAI) {
            // In each of the four ad branches the ad view provider goes through
            // Assertions.checkNotNull, so a null provider fails here before any player is built.
            // The plain branch ignores the provider.
            builder = new ExoDorisYoSsaiBuilder(context)
                    .setAdViewProvider(Assertions.checkNotNull(adViewProvider))
                    .setAdChoicesClickViewRenderer(adChoicesClickViewRenderer)
                    .setAdGlobalSettings(adGlobalSettings);
        } else if (adsType == DorisAdEvent.AdType.IMA_DAI) {
            builder = new ExoDorisImaDaiBuilder(context)
                    .setAdViewProvider(Assertions.checkNotNull(adViewProvider));
        } else if (adsType == DorisAdEvent.AdType.IMA_CSAI_LIVE) {
            builder = new ExoDorisImaCsaiLiveBuilder(context)
                    .setAdViewProvider(Assertions.checkNotNull(adViewProvider));
        } else if (adsType == DorisAdEvent.AdType.IMA_CSAI) {
            builder = new ExoDorisImaCsaiBuilder(context)
                    .setAdViewProvider(Assertions.checkNotNull(adViewProvider));
        } else {
            builder = new ExoDorisBuilder(context);
        }
        // These settings are applied after the branch, so they hold for every ad type: a YO_SSAI
        // call with loadBufferMs 5000 gets the same buffer setting as a call without ads.
        return builder
                .setPlayWhenReady(playWhenReady)
                .setUserAgent(userAgent)
                .setLoadBufferMs(loadBufferMs)
                .setForwardIncrementMs(forwardIncrementMs)
                .setRewindIncrementMs(rewindIncrementMs)
                .setPlugins(plugins)
                .setParamsBuilder(paramsBuilder)
                .setTracksPolicy(tracksPolicy)
                .build();
    }

}
