/*
 * Feeds each touch event to three detectors: single-tap confirmation, tap-to-seek and pinch
 * scaling. It relays their results to a single Output whose methods all default to no-ops. As a
 * state listener it passes the view state to the seek detector, which decides whether taps may
 * seek. It also turns seeking off in both directions while an ad plays.
 */
package com.alletec.doris.custom.ui.view.plugin.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.GestureDetectorCompat;

import com.alletec.doris.custom.ui.view.plugin.viewstate.ViewStateManager;

public class ViewGestureManager implements ViewStateManager.StateListener {

    public interface Output {
        default void onSeekStarted() { }

        default void onSeekTimeChanged(long seekInMillis, long durationInMillis) { }

        default void onSeekEnded(long seekInMillis) { }

        default void onPinchIn() { }

        default void onPinchOut() { }

        default void onTap(MotionEvent event) { }
    }

    private final GestureDetectorCompat tapGestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final TapToSeekGestureDetector seekGestureDetector;

    /**
     * The no-op default lets callbacks fire before setOutput is called; passing null to setOutput
     * makes the next callback throw.
     */
    private Output output = new Output() {};

    /**
     * Field initialisers run before the constructor body, so this and the other listener fields
     * already exist when the detectors are built from them.
     */
    private GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector hands onSingleTapConfirmed the down event of the tap; any other
            // action is declined.
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            output.onTap(e);
            return true;
        }
    };

    /**
     * Passed to ScaleGestureDetector as its listener, so it has to implement
     * ScaleGestureDetector.OnScaleGestureListener.
     */
    private PinchGestureDetector pinchGestureDetector = new PinchGestureDetector(new PinchGestureDetector.PinchGestureListener() {

        @Override
        public void onPinchOut() {
            output.onPinchOut();
        }

        @Override
        public void onPinchIn() {
            output.onPinchIn();
        }
    });

    private TapToSeekGestureHelper.Listener seekGestureListener = new TapToSeekGestureHelper.Listener() {

        @Override
        public void onSeekStarted() {
            output.onSeekStarted();
        }

        @Override
        public void onSeekTimeChanged(long timeInMillis, long seekEndTime) {
            // The two values are forwarded in the same order, from timeInMillis and seekEndTime to
            // seekInMillis and durationInMillis.
            output.onSeekTimeChanged(timeInMillis, seekEndTime);
        }

        @Override
        public void onSeekEnded(long endMillis) {
            output.onSeekEnded(endMillis);
        }
    };

    public ViewGestureManager(Context context) {
        tapGestureDetector = new GestureDetectorCompat(context, simpleGestureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, pinchGestureDetector);
        seekGestureDetector = new TapToSeekGestureDetector(context, seekGestureListener);
    }

    /**
     * Every event reaches all three detectors in this order, and none of their results stops the
     * others, so one touch can count both as a tap and as a seek tap.
     */
    public void onTouchEvent(MotionEvent event) {
        tapGestureDetector.onTouchEvent(event);
        seekGestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
    }

    public void enableRewindSeekGestureDetection(boolean enable) {
        seekGestureDetector.enableRewind(enable);
    }

    public void enableForwardSeekGestureDetection(boolean enable) {
        seekGestureDetector.enableForward(enable);
    }

    @Override
    public void onStateChanged(ViewStateManager.State state) {
        seekGestureDetector.onStateChanged(state);
    }

    @Override
    public void onStateChangingEvent(ViewStateManager.StateChangingEvent event) {
        // adEnded turns both directions back on whatever was set earlier through the enable
        // methods; all other events are ignored here.
        switch (event) {
            case adStarted:
                enableForwardSeekGestureDetection(false);
                enableRewindSeekGestureDetection(false);
                break;
            case adEnded:
                enableForwardSeekGestureDetection(true);
                enableRewindSeekGestureDetection(true);
                break;
        }
    }

    //region Outputs

    public void setOutput(Output output) {
        this.output = output;
    }

    //endregion
}
