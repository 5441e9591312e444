/*
 * Builds and owns the player's view tree inside the root coordinator layout: a video frame holding
 * two surfaces, a black shutter and the subtitle layer, then an ad overlay frame, then this view
 * stacked on top of both. Once the tree exists, the constructor calls the three factory methods
 * through which subclasses supply the overlay, the bar components and the plugins. Touches that
 * reach this view go to the gesture plugin and are then passed into the ad overlay. While
 * attached, window inset changes pad the top or bottom bar away from a single display cutout.
 * Detaching stops the view timer and drops that listener.
 */
package com.alletec.doris.custom.ui.view.components;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.text.Cue;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.SubtitleView;

import com.alletec.doris.custom.ui.view.components.overlay.OverlayViewFactory;
import com.alletec.doris.custom.ui.view.overlay.base.BaseOverlay;
import com.alletec.doris.custom.ui.view.plugin.ViewPlugins;
import com.alletec.doris.custom.ui.view.plugin.chromecast.ViewChromecastManager;
import com.alletec.doris.custom.ui.view.viewmodels.MainViewModel;
import com.alletec.doris.custom.utils.ScreenUtils;

import java.util.List;

public abstract class PlayerView extends ConstraintLayout implements AdViewProvider {

    /**
     * Built by the subclass factories during construction; configuration changes, touches,
     * detaching and notch handling all read these without null checks, so they must be non-null
     * once the constructor returns.
     */
    public final PlayerViewComponents components;
    public final ViewPlugins plugins;
    /**
     * The host layout this view adds itself and its sibling frames to, and the source of the
     * Context for every child view created here.
     */
    public final DorisCoordinatorLayout rootView;
    protected AspectRatioFrameLayout aspectRatioFrameLayout;
    protected SurfaceView surfaceView;
    protected SurfaceView secondarySurfaceView;
    protected View shutterView;
    /**
     * Added directly to the root layout, above the video frame and below this view.
     */
    protected SafeAreaFrameLayout adOverlayFrameLayout;
    protected final OverlayViewFactory overlayViewFactory;
    protected final MainViewModel viewModel;
    protected SubtitleView subtitleView;
    protected SubtitleFrameLayout subtitleFrameLayout;
    protected final BaseOverlay overlay;

    public PlayerView(@NonNull final DorisCoordinatorLayout rootView,
                      @NonNull final OverlayViewFactory overlayViewFactory,
                      @NonNull final ViewChromecastManager viewChromecastManager,
                      @NonNull final MainViewModel viewModel) {
        super(rootView.getContext());
        this.rootView = rootView;
        this.overlayViewFactory = overlayViewFactory;
        this.viewModel = viewModel;

        // initView runs first so the child views exist and this view is attached before the
        // factories run. The factories are called from this constructor, so a subclass override
        // runs before that subclass's own field initializers and cannot rely on them.
        initView();
        overlay = createOverlay();
        components = createComponents();
        plugins = createViewPlugins(viewChromecastManager);
    }

    private void initView() {
        surfaceView = new SurfaceView(rootView.getContext());
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        secondarySurfaceView = new SurfaceView(rootView.getContext());
        secondarySurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden at creation; when made visible it sits above the main surface.
        secondarySurfaceView.setVisibility(View.GONE);

        shutterView = new View(rootView.getContext());
        shutterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Opaque black and added after both surfaces, so it covers the video whenever it is
        // visible.
        shutterView.setBackgroundColor(Color.BLACK);

        subtitleView = new SubtitleView(rootView.getContext());
        subtitleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Style and text size follow the user's system captioning preferences.
        subtitleView.setUserDefaultStyle();
        subtitleView.setUserDefaultTextSize();

        subtitleFrameLayout = new SubtitleFrameLayout(rootView.getContext());
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        subtitleFrameLayout.setLayoutParams(frameLayoutParams);
        // Gives the frame the view whose measured size its subtitle padding is computed against.
        subtitleFrameLayout.setPlayerView(this);
        subtitleFrameLayout.addView(subtitleView);

        aspectRatioFrameLayout = new AspectRatioFrameLayout(rootView.getContext());
        // FIT is the starting mode; zoomIn and zoomOut switch between it and ZOOM.
        aspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        coordinatorLayoutParams.gravity = Gravity.CENTER;
        aspectRatioFrameLayout.setLayoutParams(coordinatorLayoutParams);
        // Add order sets the stacking: main surface, secondary surface, shutter, then subtitles on
        // top.
        aspectRatioFrameLayout.addView(surfaceView);
        aspectRatioFrameLayout.addView(secondarySurfaceView);
        aspectRatioFrameLayout.addView(shutterView);
        aspectRatioFrameLayout.addView(subtitleFrameLayout);
        rootView.addView(aspectRatioFrameLayout);

        adOverlayFrameLayout = new SafeAreaFrameLayout(rootView.getContext());
        adOverlayFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(adOverlayFrameLayout);

        // Added last, so it is drawn above the video and ad frames and is the first of them
        // offered touches.
        rootView.addView(this, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        // Let the root layout treat touches inside this view as inside its child bounds.
        rootView.setProxyView(this);
    }

    public abstract BaseOverlay createOverlay();

    public abstract PlayerViewComponents createComponents();

    public abstract ViewPlugins createViewPlugins(final ViewChromecastManager viewChromecastManager);

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwards the new configuration to the bar components first, then to the configuration
        // plugin.
        components.onConfigurationChanged(newConfig);
        plugins.viewConfigChangePlugin.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The gesture plugin sees each event first, then the same event is dispatched into the ad
        // overlay, which this view covers. Returning true for every action, including down, keeps
        // the rest of the gesture coming here.
        plugins.gestureManager.onTouchEvent(event);
        adOverlayFrameLayout.dispatchTouchEvent(event);
        return true;
    }

    public boolean isZoomedIn() {
        // Only ZOOM counts as zoomed; any other resize mode reads as not zoomed.
        return aspectRatioFrameLayout.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
    }

    public void zoomIn() {
        aspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
    }

    public void zoomOut() {
        // Always returns to FIT, whatever mode was set before zoomIn.
        aspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    public void setAspectRatio(float aspectRatio) {
        // Width divided by height of the video, e.g. 1920x1080 gives about 1.78; the frame sizes
        // its children to that ratio under the current resize mode.
        aspectRatioFrameLayout.setAspectRatio(aspectRatio);
    }

    public void showCues(List<Cue> cues) {
        subtitleView.setCues(cues);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Recomputes bar padding on every inset dispatch and returns the insets unchanged, so
        // nothing is consumed here.
        ViewCompat.setOnApplyWindowInsetsListener(PlayerView.this, (view, insets) -> {
            handleNotchOverlap(PlayerView.this);
            return insets;
        });

        // Posted so it runs after attaching has finished, when the root window insets can be read.
        post(() -> {
            handleNotchOverlap(PlayerView.this);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the timer plugin and removes the insets listener; onAttachedToWindow registers the
        // listener again on the next attach.
        plugins.viewTimerManager.stop();
        ViewCompat.setOnApplyWindowInsetsListener(this, null);
    }

    /**
     * Reads the cutout from the root window insets of the parent's parent, which must be a
     * ViewGroup, and pads at most one side of one bar. It returns early below Android P, when
     * insets are not yet available, and when there is no cutout or more than one.
     */
    private void handleNotchOverlap(final View parent) {
        // return for devices below android P
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

        WindowInsets insets = ((ViewGroup) parent.getParent()).getRootWindowInsets();
        if (insets == null) return;

        final DisplayCutout cutout = insets.getDisplayCutout();
        // return if no cutout available
        if (cutout == null || cutout.getBoundingRects().isEmpty()) return;

        // Only handle a single cutout
        final List<Rect> rects = cutout.getBoundingRects();
        if (rects.size() > 1) return;

        final Rect notchRect = cutout.getBoundingRects().get(0);
        // A rect starting at the top edge counts as top and one ending at the real screen height
        // as bottom. Example: screen height 2400, rect 0..90 is top, rect 2310..2400 is bottom; a
        // rect touching neither edge leaves both bars reset with no padding.
        final boolean isTopRect = notchRect.top == 0;
        final boolean isBottomRect = notchRect.bottom == ScreenUtils.getRealScreenHeight(getContext());

        final int insetLeft = cutout.getSafeInsetLeft();
        final int insetRight = cutout.getSafeInsetRight();

        // All four flags are computed, but the branch order below means left beats right and top
        // beats bottom.
        final boolean shouldReserveSpaceOnLeftTop = insetLeft > 0 && isTopRect;
        final boolean shouldReserveSpaceOnRightTop = insetRight > 0 && isTopRect;
        final boolean shouldReserveSpaceOnLeftBottom = insetLeft > 0 && isBottomRect;
        final boolean shouldReserveSpaceOnRightBottom = insetRight > 0 && isBottomRect;

        // no horizontal safe insets, so no space needs to be reserved
        if (insetLeft == 0 && insetRight == 0) {
            ScreenUtils.resetHorizontalPadding(components.bottomBarContainer);
            ScreenUtils.resetHorizontalPadding(components.topBarContainer);
            return;
        }

        // Both bars are reset first, then only the first matching branch applies. Example: left
        // inset 80 with a top cutout pads only the top bar's left by 80.
        ScreenUtils.resetHorizontalPadding(components.bottomBarContainer);
        ScreenUtils.resetHorizontalPadding(components.topBarContainer);
        if (shouldReserveSpaceOnLeftTop) {
            ScreenUtils.setPaddingLeft(components.topBarContainer, insetLeft);
        } else if (shouldReserveSpaceOnRightTop) {
            ScreenUtils.setPaddingRight(components.topBarContainer, insetRight);
        } else if (shouldReserveSpaceOnLeftBottom) {
            ScreenUtils.setPaddingLeft(components.bottomBarContainer, insetLeft);
        } else if (shouldReserveSpaceOnRightBottom) {
            ScreenUtils.setPaddingRight(components.bottomBarContainer, insetRight);
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public SurfaceView getSecondarySurfaceView() {
        return secondarySurfaceView;
    }

    public View getShutterView() {
        return shutterView;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /**
     * Returns the aspect-ratio frame that holds both surfaces, the shutter and the subtitle layer.
     */
    public AspectRatioFrameLayout getContentFrame() {
        return aspectRatioFrameLayout;
    }

    public BaseOverlay getOverlayView() {
        return overlay;
    }

    @Nullable
    @Override
    public ViewGroup getAdViewGroup() {
        // Ad views placed here sit above the video frame and below this view; they get touches
        // only through onTouchEvent.
        return adOverlayFrameLayout;
    }
}
