/*
 * Base for overlay views that start hidden and carry a type, a close listener and the screen size
 * taken from the landscape getters. Subclasses supply animated show and hide with completion
 * callbacks and list their content views. hideImmediately gives a non-animated exit, and rotation
 * dismisses an overlay unless a subclass overrides shouldDismissOnRotation.
 */
package com.alletec.doris.custom.ui.view.overlay.base;

import android.content.Context;
import android.widget.FrameLayout;

import com.alletec.doris.custom.utils.ScreenUtils;

import java.util.List;

public abstract class BaseOverlay extends FrameLayout {

    protected static final int DURATION_MS = 300;

    public enum Type {
        SIDE,
        BOTTOM,
        EXPANDED,
        FULL
    }

    public interface OnCloseListener {
        void onClose();
    }

    protected Context context;

    protected OnCloseListener onCloseListener;

    protected int screenHeight;
    protected int screenWidth;

    public BaseOverlay(Context context) {
        super(context);

        this.context = context;

        // Read once at construction, so these values are not refreshed if the display changes
        // later.
        screenHeight = ScreenUtils.getLandscapeScreenHeight(context);
        screenWidth = ScreenUtils.getLandscapeScreenWidth(context);

        setVisibility(GONE);
    }

    public abstract Type getType();

    public abstract void show(Runnable onShow);

    public abstract void hide(Runnable onHide);

    public void hideImmediately(Runnable onHide) {
        setVisibility(GONE);
        // Runs synchronously after hiding; a null onHide throws NullPointerException with the view
        // already GONE.
        onHide.run();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public boolean shouldDismissOnRotation() {
        return true;
    }

    public abstract List<IOverlayContentView> getContentViews();
}
