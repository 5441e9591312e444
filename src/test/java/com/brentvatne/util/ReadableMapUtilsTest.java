/*
 * Checks the null-tolerant readers for React Native bridge maps. Each getter returns the stored
 * value for a present key. It returns a fixed fallback when the key is missing or the map itself
 * is null.
 */
package com.brentvatne.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;

public class ReadableMapUtilsTest {

  @Test
  public void readsPresentKeysAndFallsBackForMissingOnesAndNullMaps() {
    WritableMap nested = Arguments.createMap();
    WritableArray list = Arguments.createArray();
    WritableMap map = Arguments.createMap();
    map.putString("uri", "https://example.invalid");
    map.putBoolean("muted", true);
    map.putInt("volume", 0);
    map.putDouble("rate", 1.5);
    map.putMap("drm", nested);
    map.putArray("tracks", list);

    assertEquals("https://example.invalid", ReadableMapUtils.getString(map, "uri"));
    assertTrue(ReadableMapUtils.getBoolean(map, "muted"));
    // A stored 0 wins over the default 7, so the default applies only to missing keys.
    assertEquals(0, ReadableMapUtils.getInt(map, "volume", 7));
    assertEquals(1.5, ReadableMapUtils.getDouble(map, "rate"), 0);
    // Nested maps and arrays come back as the same instances that were stored.
    assertSame(nested, ReadableMapUtils.getMap(map, "drm"));
    assertSame(list, ReadableMapUtils.getArray(map, "tracks"));

    // Missing keys fall back to null for strings, maps and arrays; false for booleans; and 0 for
    // numbers, or the given default for getInt.
    assertNull(ReadableMapUtils.getString(map, "title"));
    assertFalse(ReadableMapUtils.getBoolean(map, "paused"));
    assertEquals(7, ReadableMapUtils.getInt(map, "missing", 7));
    assertEquals(0, ReadableMapUtils.getInt(map, "missing"));
    assertEquals(0.0, ReadableMapUtils.getDouble(map, "missing"), 0);
    assertNull(ReadableMapUtils.getMap(map, "missing"));
    assertNull(ReadableMapUtils.getArray(map, "missing"));

    // A null map gives the same fallbacks instead of throwing.
    assertNull(ReadableMapUtils.getString(null, "uri"));
    assertFalse(ReadableMapUtils.getBoolean(null, "muted"));
    assertEquals(3, ReadableMapUtils.getInt(null, "volume", 3));
    assertEquals(0.0, ReadableMapUtils.getDouble(null, "rate"), 0);
    assertNull(ReadableMapUtils.getMap(null, "drm"));
    assertNull(ReadableMapUtils.getArray(null, "tracks"));
  }
}
