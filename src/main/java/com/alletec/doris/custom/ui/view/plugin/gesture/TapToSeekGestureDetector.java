/*
 * Recognises short taps and routes them to a TapToSeekGestureHelper as a forward or rewind
 * direction. The view state gates it, and so do two switches that are on by default. A down event
 * records the raw start point. An up or cancel event within touch slop of it counts as a tap, and
 * the side of the screen it lands on picks the direction.
 */
package com.alletec.doris.custom.ui.view.plugin.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alletec.doris.custom.ui.view.plugin.viewstate.ViewStateManager;
import com.alletec.doris.custom.utils.ScreenUtils;

public class TapToSeekGestureDetector {
    private final TapToSeekGestureHelper seekGestureHelper;
    private final float touchSlop;
    private float initialTouchX;
    private float initialTouchY;

    private boolean forwardEnabled;
    private boolean rewindEnabled;

    /**
     * Starts as none, which fails the state gate, so no tap seeks until onStateChanged delivers
     * controls, uiHidden, seeking or fastSeeking.
     */
    private ViewStateManager.State state = ViewStateManager.State.none;

    public TapToSeekGestureDetector(Context context, TapToSeekGestureHelper.Listener seekGestureHelperListener) {
        super();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        seekGestureHelper = new TapToSeekGestureHelper(seekGestureHelperListener, 10000L, 10000L, false);
        rewindEnabled = true;
        forwardEnabled = true;
    }

    public void onTouchEvent(MotionEvent event) {
        if (!state.isOneOf(ViewStateManager.State.controls, ViewStateManager.State.uiHidden,
                ViewStateManager.State.seeking, ViewStateManager.State.fastSeeking)) {
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouchX = Math.abs(event.getRawX());
                initialTouchY = Math.abs(event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float xDiff = Math.abs(initialTouchX - Math.abs(event.getRawX()));
                float yDiff = Math.abs(initialTouchY - Math.abs(event.getRawY()));

                // A finger that drifted more than the slop on either axis was a drag, so it is not
                // treated as a tap.
                if (xDiff > touchSlop || yDiff > touchSlop) {
                    break;
                }

                // 1 seeks forward (right half of the screen), -1 rewinds (left half)
                int seekDirection = (int) event.getX() > ScreenUtils.getScreenWidth() / 2 ? 1 : -1;

                if (seekDirection == 1 && !forwardEnabled) {
                    return;
                }

                if (seekDirection == -1 && !rewindEnabled) {
                    return;
                }


                // The helper receives the event time of the up or cancel event together with the
                // direction.
                seekGestureHelper.onTap(event.getEventTime(), seekDirection);

                break;
            default:
                break;
        }

    }

    public void enableForward(boolean enable) {
        forwardEnabled = enable;
    }

    public void enableRewind(boolean enable) {
        rewindEnabled = enable;
    }

    public void onStateChanged(ViewStateManager.State state) {
        this.state = state;
    }
}
