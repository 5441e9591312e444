/*
 * Polls for nerd stats on a Handler bound to the constructing thread's looper. start fires one
 * request at once and each request posts the next after intervalMs. stop removes the pending post.
 */
package com.alletec.doris.custom.ui.view.plugin.nerdstats;

import android.os.Handler;

public class ViewNerdStatsManager {

    private final String TAG = ViewNerdStatsManager.class.getName();


    public interface Output {

        default void onRequestNerdStats() { }
    }

    private Output output = new Output() {};

    private final long intervalMs;
    private final Handler handler;
    private final Runnable runnable = this::requestNerdStats;

    public ViewNerdStatsManager(long intervalMs) {
        this.intervalMs = intervalMs;
        handler = new Handler();
    }

    public void start() {
        // Cancelling first keeps repeated start calls from running two chains; with intervalMs
        // 1000, requests go out at 0, 1000, 2000 ms after the last start.
        stop();
        requestNerdStats();
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }

    private void requestNerdStats() {
        output.onRequestNerdStats();
        handler.postDelayed(runnable, intervalMs);
    }

    //region Outputs

    public void setOutput(Output output) {
        this.output = output;
    }

    //endregion
}
