/*
 * Builds ad breaks, clips and icons with the nested AdvertBuilders and checks that building
 * filters as it goes. Breaks and clips the assertions treat as invalid are left out of the arrays.
 * Icons, fallback images and click-throughs without a usable size or URL come back null.
 */
package com.alletec.doris.common.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakArrayBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.ClickFallbackImageBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.ClickThroughBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.VastIconBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertBuildersTest {

  @Test
  public void buildsBreaksAndDropsTheInvalidOnes() {
    BreakArrayBuilder breaks = new BreakArrayBuilder(0);
    // A break with a negative start is expected to be left out of the result.
    breaks.appendAdvertBreak(new BreakBuilder(0).setStartMs(-1));
    breaks.appendAdvertBreak(new BreakBuilder(0).setStartMs(60_000).setDurationMs(30_000)
        .appendBreakClip(Ads.clip("negative start", -1, 10_000))
        .appendBreakClip(Ads.clip("ok", 0, 10_000))
        .appendBreakClip(Ads.clip("too short", 10_000, 0)));
    // Index 3 leaves slot 2 empty after the two appended breaks; the built array closes the gap,
    // so this break is expected at index 1.
    breaks.setAdvertBreak(3, new BreakBuilder(0).setStartMs(120_000));

    AdvertBreak[] built = breaks.build();

    assertEquals(2, built.length);
    assertEquals(60_000, built[0].startMs);
    assertEquals(1, built[0].adverts.length);
    assertEquals("ok", built[0].adverts[0].adId);
    // "ok" was the second clip appended, but once the negative-start clip is dropped it is first,
    // and the expected uid joins the break start with that position: 60000-0.
    assertEquals("60000-0", built[0].adverts[0].uid);
    assertEquals(120_000, built[1].startMs);
  }

  @Test
  public void iconsFallbacksAndClickThroughsNeedASizeOrAUrl() {
    AdvertBreakClip clip = Ads.clip("ad", 0, 10_000)
        .setAdChoices(new VastIconBuilder().setWidth(1).setHeight(0))
        .setClickThrough(new ClickThroughBuilder().setClickThroughUrl(""))
        .build();
    assertNull(clip.adChoices);
    assertNull(clip.clickThrough);

    // Only the zero-width fallback image is dropped; the icon around it survives.
    AdvertBreakClip.VastIcon icon = new VastIconBuilder().setWidth(1).setHeight(1)
        .setClickFallbackImage(new ClickFallbackImageBuilder().setWidth(0).setHeight(1))
        .setClickThrough(new ClickThroughBuilder().setClickThroughUrl("https://example.invalid"))
        .build();
    assertEquals(1, icon.width);
    assertNull(icon.clickFallbackImage);
    assertEquals("https://example.invalid", icon.clickThrough.clickThroughUrl);
  }
}
