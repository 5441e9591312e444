/*
 * Reports the library's version name and numeric version code, both fixed in the constructor.
 */
package com.alletec.doris;

import androidx.media3.common.util.Log;

public final class ExoDorisLibraryInfo {
    public static final String TAG = "ExoDoris";
    private String version;
    private int versionCode;

    public ExoDorisLibraryInfo() {
        try {
            version = "3.13.11";
            // The code is the version digits joined, so 3.13.11 gives 31311.
            versionCode = 31311;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
