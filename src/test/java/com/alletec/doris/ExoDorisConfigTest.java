/*
 * Tests the config singleton's HLS manifest 404 limit and the library's version info.
 */
package com.alletec.doris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ExoDorisConfigTest {

  @Test
  public void oneSharedConfigWhoseHls404LimitIsAtLeastTwo() {
    ExoDorisConfig config = ExoDorisConfig.getInstance();
    assertSame(config, ExoDorisConfig.getInstance());
    int before = config.getMaxHlsManifest404Count();
    // The instance is shared, so the previous limit is put back in finally for the other tests.
    try {
      config.setMaxHlsManifest404Count(0);
      // Setting 0 reads back 2, the lowest limit the config keeps.
      assertEquals(2, config.getMaxHlsManifest404Count());
      config.setMaxHlsManifest404Count(7);
      assertEquals(7, ExoDorisConfig.getInstance().getMaxHlsManifest404Count());
    } finally {
      config.setMaxHlsManifest404Count(before);
    }
  }

  @Test
  public void libraryInfoGivesTheVersionAndItsCode() {
    ExoDorisLibraryInfo info = new ExoDorisLibraryInfo();
    assertEquals("3.13.11", info.getVersion());
    // The code is the version with its dots removed: 3.13.11 gives 31311.
    assertEquals(Integer.parseInt(info.getVersion().replace(".", "")), info.getVersionCode());
  }
}
