/*
 * Presents an IMA ad event under a caller-chosen type, capturing the source event's ad and ad-data
 * references once at construction so later changes to the source event's getters don't affect this
 * object.
 */
package com.alletec.doris.ext.imadai.entity;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.util.Map;

public class ImaAdEvent implements AdEvent {

    private final AdEventType adEventType;
    private final Ad ad;
    private final Map<String, String> adData;

    public ImaAdEvent(AdEventType adEventType, AdEvent event) {
        this.adEventType = adEventType;
        // A null source event leaves both ad and ad data null instead of failing.
        ad = event != null ? event.getAd() : null;
        adData = event != null ? event.getAdData() : null;
    }

    @Override
    public Ad getAd() {
        return ad;
    }

    @Override
    public Map<String, String> getAdData() {
        return adData;
    }

    @Override
    public AdEventType getType() {
        return adEventType;
    }
}
