/*
 * Tests building Conviva data from the player's metadata map under Robolectric: the values read,
 * and the cases that give null or a default.
 */
package com.alletec.doris.analytics.conviva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConvivaDataTest {

  @Test
  public void readsThePlayersMetadata() {
    ConvivaData data = ConvivaData.from(metadata());

    assertEquals("https://example.invalid/live.m3u8", data.getStreamUrl());
    assertEquals("key", data.getCustomerKey());
    assertEquals("Final", data.getAssetName());
    assertEquals("viewer", data.getViewEverId());
    assertTrue(data.isLive());
    // The metadata sets debug to false, and no proxy URL comes back.
    assertNull(data.getDebugProxyUrl());
  }

  @Test
  public void missingOrMistypedValuesGiveNullAndAnEmptyTitleIsNa() {
    Map<String, Object> noUrl = metadata();
    noUrl.remove("url");
    assertNull(ConvivaData.from(noUrl));

    Map<String, Object> textLive = metadata();
    textLive.put("isLive", "true");
    // isLive must be a Boolean; the String "true" is not accepted and the whole result is null.
    assertNull(ConvivaData.from(textLive));

    Map<String, Object> emptyTitle = metadata();
    emptyTitle.put("title", "");
    // An empty title becomes "NA" rather than being rejected.
    assertEquals("NA", ConvivaData.from(emptyTitle).getAssetName());
  }

  private static Map<String, Object> metadata() {
    // Builds a new mutable map on each call, so a test can remove or replace keys without touching
    // the others.
    Map<String, Object> metadata = new HashMap<>();
    metadata.put("url", "https://example.invalid/live.m3u8");
    metadata.put("customerKey", "key");
    metadata.put("title", "Final");
    metadata.put("viewerId", "viewer");
    metadata.put("isLive", true);
    metadata.put("debug", false);
    return metadata;
  }
}
