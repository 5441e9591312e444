/*
 * Checks two view helpers. ControlState parses from strings. A root frame layout reports size
 * changes to a listener together with its child.
 */
package com.brentvatne.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoplayerViewHelpersTest {

  @Test
  public void controlStateMatchesExactNamesOnly() {
    assertEquals(ControlState.HIDDEN, ControlState.make("HIDDEN"));
    assertEquals(ControlState.INACTIVE, ControlState.make("INACTIVE"));
    assertEquals(ControlState.ACTIVE, ControlState.make("ACTIVE"));
    // Matching is case-sensitive: a lowercase name falls back to UNKNOWN, and null throws
    // NullPointerException.
    assertEquals(ControlState.UNKNOWN, ControlState.make("active"));
    assertEquals("ACTIVE", ControlState.ACTIVE.toString());
    assertThrows(NullPointerException.class, () -> ControlState.make(null));
  }

  @Test
  public void rootLayoutReportsOnlyAPositiveSizeWithAChild() {
    ReactRootFrameLayout layout = new ReactRootFrameLayout(RuntimeEnvironment.getApplication());
    List<View> reported = new ArrayList<>();
    // The listener gets the layout and its child; only the child is recorded.
    layout.setOnSizeChangedListener((view, child) -> reported.add(child));

    layout.layout(0, 0, 100, 50);
    // With no child, a layout of positive size reports nothing.
    assertEquals(0, reported.size());

    View child = new View(RuntimeEnvironment.getApplication());
    layout.addView(child);
    // A zero width with a child is not reported; only the 200 by 100 layout is.
    layout.layout(0, 0, 0, 50);
    layout.layout(0, 0, 200, 100);

    assertEquals(List.of(child), reported);
  }
}
