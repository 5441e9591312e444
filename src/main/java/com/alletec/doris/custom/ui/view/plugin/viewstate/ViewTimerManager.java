/*
 * Hides the UI after inactivity by listening to view states: the controls state starts or restarts
 * a countdown of timeoutMs. When the countdown fires it calls onUserInteractionTimeout on the
 * Output. Loading, seeking, error, overlay, restart and playlist states cancel it. The Handler
 * posts to the looper of the thread that built this object.
 */
package com.alletec.doris.custom.ui.view.plugin.viewstate;

import android.os.Handler;

public class ViewTimerManager implements ViewStateManager.StateListener {

    public interface Output {
        default void onUserInteractionTimeout() { }
    }

    private final Handler handler;
    private final Runnable timeoutRunnable;

    private final long timeoutMs;

    private Output output = new Output() {};

    public ViewTimerManager(long timeoutMs) {
        super();
        this.timeoutMs = timeoutMs;
        this.handler = new Handler();
        // The lambda reads output when it fires, so a setOutput call after construction still
        // takes effect.
        this.timeoutRunnable = () -> output.onUserInteractionTimeout();
    }

    public void stop() {
        cancelTimeout();
    }

    @Override
    public void onStateChanged(ViewStateManager.State state) {
        // The none state has no case, and uiHidden and the skip-marker states only break, so in
        // those states a pending timeout is left as it is.
        switch (state) {
            case controls:
                scheduleTimeout();
                break;
            case uiHidden:
            case showSkipMarker:
            case hideSkipMarker:
                break;
            case preparing:
            case restart:
            case delayedLoad:
            case seeking:
            case fastSeeking:
            case error:
            case externalLandscapeOverlay:
            case externalOverlay:
            case playlist:
                cancelTimeout();
                break;
        }
    }

    private void scheduleTimeout() {
        // Removing first keeps at most one pending timeout, and each controls notification
        // restarts the full delay.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, timeoutMs);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    //region Outputs

    public void setOutput(Output output) {
        this.output = output;
    }

    //endregion
}
