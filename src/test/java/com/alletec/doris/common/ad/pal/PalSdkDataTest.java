/*
 * Tests PalSdkData.Builder's defaults and null handling, its session ids, and value equality of
 * the built data.
 */
package com.alletec.doris.common.ad.pal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.UUID;

public class PalSdkDataTest {

  @Test
  public void builderFillsDefaultsIgnoresNullStringsAndMakesASessionId() {
    // A null string setter leaves the earlier value: playerType stays "exo" and ppid keeps its ""
    // default, while descriptionUrl ends null.
    PalSdkData data = new PalSdkData.Builder()
        .setPlayerType("exo")
        .setPlayerType(null)
        .setPpid(null)
        .setDescriptionUrl(null)
        .setVideoPlayerWidth(1280)
        .build();

    assertEquals("exo", data.playerType);
    assertEquals("", data.ppid);
    assertEquals("", data.omidPartnerName);
    assertNull(data.descriptionUrl);
    assertTrue(data.iconsSupported);
    assertTrue(data.willAdAutoPlay);
    assertEquals(1280, data.videoPlayerWidth);
    // Throws unless the generated session id has UUID form.
    UUID.fromString(data.sessionId);

    PalSdkData.Builder fixed = new PalSdkData.Builder().setSessionId("session-1");
    assertEquals("session-1", fixed.build().sessionId);
    // Each builder with no session id set makes its own, so the two builds differ.
    assertNotEquals(new PalSdkData.Builder().build().sessionId,
        new PalSdkData.Builder().build().sessionId);
    assertEquals(fixed.build(), fixed.build());
  }

  @Test
  public void sameApiFrameworksInSeparateArraysAreEqual() {
    PalSdkData.Builder builder = new PalSdkData.Builder().setSessionId("session-1");
    PalSdkData first = builder.setSupportedApiFrameworks(new int[] {2, 7}).build();
    // The builder is reused with a new array of the same contents; equals and hashCode compare the
    // arrays by content.
    PalSdkData second = builder.setSupportedApiFrameworks(new int[] {2, 7}).build();

    assertEquals(first, second);
    assertEquals(first.hashCode(), second.hashCode());
  }
}
