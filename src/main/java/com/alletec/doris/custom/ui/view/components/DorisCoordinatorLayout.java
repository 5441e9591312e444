package com.alletec.doris.custom.ui.view.components;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.alletec.doris.custom.utils.ScreenUtils;

/**
 * The host view implementation of the doris framework, is the root view of the framework.
 * In landscape, touches inside the proxy view are also treated as inside a child's bounds.
 */
public class DorisCoordinatorLayout extends CoordinatorLayout {

    private boolean disableInterceptingTouchEvents;
    private boolean enableProxyView;
    private View proxyView;

    public DorisCoordinatorLayout(@NonNull final Context context) {
        super(context);
        init();
    }

    public DorisCoordinatorLayout(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DorisCoordinatorLayout(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Seeds the flag from the current configuration, because onConfigurationChanged only
        // reports later rotations.
        enableProxyView = ScreenUtils.isLandscape(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While set, this layout never intercepts, so CoordinatorLayout behaviors cannot steal the
        // gesture from children.
        if (disableInterceptingTouchEvents) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean isPointInChildBounds(@NonNull View child, int x, int y) {
        boolean result = super.isPointInChildBounds(child, x, y);
        // The proxy is consulted only when the normal child test fails, a proxy is set and the
        // layout is in landscape; x and y stay in this layout's coordinates.
        if (!result && proxyView != null && enableProxyView) {
            return super.isPointInChildBounds(proxyView, x, y);
        }
        return result;
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any non-landscape orientation turns the proxy fallback off.
        enableProxyView = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Disables intercepting touch events from the framework, so that the host can disable touch events
     * on top of the already existing touch event mechanisms of the framework system.
     */
    public void disableInterceptingTouchEvents(boolean value) {
        disableInterceptingTouchEvents = value;
    }

    public void setProxyView(View proxyView) {
        this.proxyView = proxyView;
    }

}
