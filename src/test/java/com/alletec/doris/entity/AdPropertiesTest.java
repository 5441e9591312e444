/*
 * Checks three ad property types. The SSAI properties come from a single-use builder. The CSAI
 * properties either keep or drop themselves on normalize and compare by argument position. The ad
 * tag parameters are equal field by field.
 */
package com.alletec.doris.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPropertiesTest {

  @Test
  public void amtSsaiBuilderIsSingleUseAndGivesNullForAnEmptyUrl() {
    AmtSsaiProperties.Builder builder = new AmtSsaiProperties.Builder()
        .setAdTrackingUrl("https://example.invalid/track");
    AmtSsaiProperties properties = builder.build();
    assertEquals(Uri.parse("https://example.invalid/track"), properties.getAdTrackingUri());
    // The builder is spent after one build: building again, or setting a value afterwards, throws
    // IllegalStateException.
    assertThrows(IllegalStateException.class, builder::build);
    assertThrows(IllegalStateException.class, () -> builder.setAdTrackingUrl("x"));

    // An empty URL, like no URL at all, builds null rather than a properties object.
    assertNull(new AmtSsaiProperties.Builder().setAdTrackingUrl("").build());
    assertNull(new AmtSsaiProperties.Builder().build());
  }

  @Test
  public void imaCsaiNormalizeKeepsOnlyPropertiesWithATag() {
    Uri tag = Uri.parse("https://example.invalid/tag");
    ImaCsaiProperties midRoll = ImaCsaiProperties.from(null, tag, null);
    // A tag in the second argument survives normalize as the very same instance. A tag only in the
    // third argument normalizes to null.
    assertSame(midRoll, midRoll.normalize());
    assertNull(ImaCsaiProperties.from(null, null, tag).normalize());
    assertEquals(ImaCsaiProperties.from(tag, null, null), ImaCsaiProperties.from(tag, null, null));
    // Equality follows which argument holds the tag, not just the tag itself.
    assertNotEquals(ImaCsaiProperties.from(tag, null, null), ImaCsaiProperties.from(null, tag, null));
  }

  @Test
  public void adTagParametersAreEqualWhenEveryFieldIs() {
    AdTagParameters a = tags("iu", "sz");
    AdTagParameters b = tags("iu", "sz");
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertNotEquals(a, tags("iu", null));
    assertNotEquals(a, tags("other", "sz"));
    // Fields can change after construction, and equality reads their current values.
    b.setAn("app");
    assertNotEquals(a, b);
  }

  /**
   * Fills only the iu and sz arguments and the final URL, leaving every other argument null.
   */
  private static AdTagParameters tags(String iu, String sz) {
    return new AdTagParameters(iu, null, sz, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, "https://example.invalid");
  }
}
