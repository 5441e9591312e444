/*
 * Turns a configuration change into a landscape-or-not flag for an optional Output, and does
 * nothing while no output is set.
 */
package com.alletec.doris.custom.ui.view.plugin.configChange;

import android.content.res.Configuration;

import androidx.media3.common.util.Log;

public class ViewConfigChangePlugin {

    private static final String TAG = ViewConfigChangePlugin.class.getName();

    private Output output;

    public ViewConfigChangePlugin() {
        Log.d(TAG, "ViewConfigChangePlugin created.");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (this.output != null) {
            // Any orientation other than landscape reports false, including portrait and
            // undefined.
            this.output.onRotation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    public void setOutput(Output output) {
        this.output = output;
    }

    public interface Output {
        void onRotation(boolean landscape);
    }
}
