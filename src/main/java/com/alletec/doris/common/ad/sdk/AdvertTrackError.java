package com.alletec.doris.common.ad.sdk;

/**
 * A tracking beacon that could not be sent: why, its URL, its event and the advert it was for.
 */
public final class AdvertTrackError {
    public final String message;
    public final String url;
    public final String eventName;
    public final AdvertSession.AdvertInfo advertInfo;

    public AdvertTrackError(String message, String url, String eventName,
                            AdvertSession.AdvertInfo advertInfo) {
        this.message = message;
        this.url = url;
        this.eventName = eventName;
        this.advertInfo = advertInfo;
    }
}
