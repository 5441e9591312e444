/*
 * Checks how an Annotation picks its time-bar position and what Annotation.Builder fills in by
 * default. The builder hands back the same instance it keeps changing, so later setter calls still
 * reach an annotation already built.
 */
package com.alletec.doris.custom.ui.entity.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnnotationTest {

  /**
   * A fixed now in ms, so the expected positions do not depend on the clock.
   */
  private static final long NOW_MS = 1_700_000_000_000L;

  @Test
  public void timeBarPositionComesFromALiveTimestampElseTheFixedPosition() {
    Annotation live = new Annotation.Builder().setPosition(5_000)
        .setLiveTimestamp(NOW_MS + 30_000).build();
    // The live timestamp 30 s after now gives 30 000; with Long.MIN_VALUE + 1 as the argument the
    // fixed 5 s position comes back.
    assertEquals(30_000, live.getTimeBarPosition(NOW_MS));
    assertEquals(5_000, live.getTimeBarPosition(Long.MIN_VALUE + 1));

    // With a timestamp of only 65 000 the fixed position is expected instead.
    Annotation vod = new Annotation.Builder().setPosition(5_000).setLiveTimestamp(65_000).build();
    assertEquals(5_000, vod.getTimeBarPosition(NOW_MS));
  }

  @Test
  public void builderFillsOneAnnotation() {
    Annotation.Builder builder = new Annotation.Builder().setType(Annotation.Type.TEXT)
        .setText("Goal").setClickable(true);
    Annotation annotation = builder.build();

    assertEquals(Annotation.Type.TEXT, annotation.getType());
    assertEquals("Goal", annotation.getText());
    assertTrue(annotation.isClickable());
    assertTrue(annotation.isScrubSticky());
    assertEquals(Annotation.VerticalPosition.TOP, annotation.getVerticalPosition());
    assertSame(annotation, builder.setName("later").build());
    assertEquals("later", annotation.getName());
  }
}
