/*
 * Extends Material's BottomSheetBehavior so that, when enabled, a single-finger vertical drag past
 * the system touch slop is claimed by the sheet. It does this even when the superclass would not
 * have claimed it. Every other case is left to BottomSheetBehavior: multi-touch, down, up, cancel,
 * small moves and the disabled state. The Y position recorded on a down event is the only state
 * carried between calls. The static lookup returns the instance attached to a CoordinatorLayout
 * child.
 */
package com.alletec.doris.custom.ui.view.components.playlist.bottomsheet;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class DorisBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * When false, every intercept decision goes unchanged to BottomSheetBehavior; setEnabled can
     * change it between gestures.
     */
    private boolean isEnabled;
    private final int touchSlop;
    /**
     * Raw screen Y of the last single-pointer down, reset to 0 on up or cancel; only move events
     * read it.
     */
    private float initialTouchY;

    public DorisBottomSheetBehavior(@NonNull Context context, boolean isEnabled) {
        super();
        this.isEnabled = isEnabled;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child,
                                         @NonNull MotionEvent event) {
        if (!isEnabled) {
            return super.onInterceptTouchEvent(parent, child, event);
        }

        // Multi-touch events skip the slop check, so pinches and second fingers are judged by the
        // superclass alone.
        if (event.getPointerCount() > 1) {
            return super.onInterceptTouchEvent(parent, child, event);
        }
        boolean shouldIntercept = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouchY = Math.abs(event.getRawY());
                return super.onInterceptTouchEvent(parent, child, event);
            case MotionEvent.ACTION_MOVE:
                // With touchSlop 24, a down at raw Y 800 and a move at 830 give yDiff 30, so the
                // event is intercepted without calling the superclass; a move at 810 gives 10, and
                // the superclass decides.
                float yDiff = Math.abs(initialTouchY - Math.abs(event.getRawY()));
                if (yDiff > touchSlop) {
                    shouldIntercept = true;
                } else if (super.onInterceptTouchEvent(parent, child, event)) {
                    shouldIntercept = true;
                }
                return shouldIntercept;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                initialTouchY = 0f;
                return super.onInterceptTouchEvent(parent, child, event);
            default:
                return super.onInterceptTouchEvent(parent, child, event);
        }
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    /**
     * Throws IllegalArgumentException unless the view has CoordinatorLayout layout params that
     * carry a DorisBottomSheetBehavior.
     */
    public static <V extends View> DorisBottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        } else {
            CoordinatorLayout.Behavior<?> behavior =
                    ((CoordinatorLayout.LayoutParams) params).getBehavior();

            if (!(behavior instanceof DorisBottomSheetBehavior)) {
                throw new IllegalArgumentException("The view is not associated with" +
                        " DorisBottomSheetBehavior");
            } else {
                // The cast is unchecked: nothing verifies that the stored behavior was created for
                // this view type V.
                return (DorisBottomSheetBehavior<V>) behavior;
            }
        }
    }

}
