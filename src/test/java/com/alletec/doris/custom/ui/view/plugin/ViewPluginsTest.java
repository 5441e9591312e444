/*
 * Drives two view plugins with Robolectric. The first is a configuration-change plugin that turns
 * orientation into a landscape flag for its output. The second is a stats manager that asks its
 * output for nerd stats on a repeating main-looper schedule between start and stop. Time is
 * simulated by advancing the main looper's clock.
 */
package com.alletec.doris.custom.ui.view.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;

import com.alletec.doris.custom.ui.view.plugin.configChange.ViewConfigChangePlugin;
import com.alletec.doris.custom.ui.view.plugin.nerdstats.ViewNerdStatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPluginsTest {

  @Test
  public void configChangesReportLandscapeOnlyOnceAnOutputIsSet() {
    ViewConfigChangePlugin plugin = new ViewConfigChangePlugin();
    List<Boolean> rotations = new ArrayList<>();
    // Sent before any output is set. The expected list has no entry for it, so nothing is held
    // back and replayed by setOutput.
    plugin.onConfigurationChanged(orientation(Configuration.ORIENTATION_LANDSCAPE));
    plugin.setOutput(rotations::add);

    plugin.onConfigurationChanged(orientation(Configuration.ORIENTATION_LANDSCAPE));
    plugin.onConfigurationChanged(orientation(Configuration.ORIENTATION_PORTRAIT));
    // An undefined orientation reports false, just as portrait does.
    plugin.onConfigurationChanged(orientation(Configuration.ORIENTATION_UNDEFINED));

    assertEquals(List.of(true, false, false), rotations);
  }

  @Test
  public void nerdStatsAreRequestedAtOnceThenEveryIntervalUntilStopped() {
    ViewNerdStatsManager manager = new ViewNerdStatsManager(1_000);
    int[] requests = {0};
    manager.setOutput(new ViewNerdStatsManager.Output() {
      @Override
      public void onRequestNerdStats() {
        requests[0]++;
      }
    });

    manager.start();
    assertEquals(1, requests[0]);
    // The second start requests again at once. The count then rises by only two over 2.5 s (at 1 s
    // and 2 s), so repeated starts are expected to leave a single schedule.
    manager.start();
    assertEquals(2, requests[0]);
    idleFor(2_500);
    assertEquals(4, requests[0]);

    manager.stop();
    // After stop, five intervals' worth of clock time brings no request.
    idleFor(5_000);
    assertEquals(4, requests[0]);
  }

  private static Configuration orientation(int orientation) {
    Configuration configuration = new Configuration();
    configuration.orientation = orientation;
    return configuration;
  }

  /**
   * Advances the main looper's clock and runs any tasks that fall due within that span.
   */
  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }
}
