/*
 * Holds process-wide playback settings in one lazily created shared instance: how many manifest
 * 404 responses to allow for HLS and for DASH, and a flag for hiding CEA-608 tracks. Values start
 * at 5, 5 and true. Every caller of getInstance sees setter changes.
 */
package com.alletec.doris;

public final class ExoDorisConfig {

    private int maxHlsManifest404Count;
    private int maxDashManifest404Count;
    private boolean hideCea608TrackWhenNoDeclarations;

    private ExoDorisConfig() {
        maxHlsManifest404Count = 5;
        maxDashManifest404Count = 5;
        hideCea608TrackWhenNoDeclarations = true;
    }

    public static ExoDorisConfig getInstance() {
        return SingletonHolder.instance;
    }

    public void setMaxHlsManifest404Count(int maxHlsManifest404Count) {
        // Counts below 2 are raised to 2, so passing 0 stores 2 and passing 7 stores 7.
        this.maxHlsManifest404Count = Math.max(2, maxHlsManifest404Count);
    }

    public int getMaxDashManifest404Count() {
        return this.maxDashManifest404Count;
    }

    public int getMaxHlsManifest404Count() {
        return this.maxHlsManifest404Count;
    }

    public boolean isHideCea608TrackWhenNoDeclarations() {
        return hideCea608TrackWhenNoDeclarations;
    }

    public void setHideCea608TrackWhenNoDeclarations(boolean hideCea608TrackWhenNoDeclarations) {
        this.hideCea608TrackWhenNoDeclarations = hideCea608TrackWhenNoDeclarations;
    }

    public void setMaxDashManifest404Count(int maxDashManifest404Count) {
        this.maxDashManifest404Count = maxDashManifest404Count;
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and with it the instance, on the first
     * getInstance call, and class initialisation is thread-safe.
     */
    private static class SingletonHolder {
        private static final ExoDorisConfig instance = new ExoDorisConfig();
    }
}
