/*
 * Null-tolerant readers for React Native ReadableMap values. A null map or an absent key returns a
 * fallback instead of throwing: null for objects, false for booleans, and zero or a caller default
 * for numbers.
 */
package com.brentvatne.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import javax.annotation.Nullable;

public class ReadableMapUtils {
  @Nullable
  public static ReadableMap getMap(@Nullable ReadableMap map, String key) {
    if (map == null) {
      return null;
    }

    return map.hasKey(key) ? map.getMap(key) : null;
  }

  @Nullable
  public static ReadableArray getArray(@Nullable ReadableMap map, String key) {
    if (map == null) {
      return null;
    }

    return map.hasKey(key) ? map.getArray(key) : null;
  }

  @Nullable
  public static String getString(@Nullable ReadableMap map, String key) {
    if (map == null) {
      return null;
    }

    return map.hasKey(key) ? map.getString(key) : null;
  }

  public static boolean getBoolean(@Nullable ReadableMap map, String key) {
    if (map == null) {
      return false;
    }

    // Only a present key holding true gives true; a missing key gives false.
    return map.hasKey(key) && map.getBoolean(key);
  }

  public static int getInt(@Nullable ReadableMap map, String key, int defaultValue) {
    if (map == null) {
      return defaultValue;
    }

    // For example, getInt(map, "x", 7) returns 7 when map is null or has no "x" key.
    return map.hasKey(key) ? map.getInt(key) : defaultValue;
  }

  public static int getInt(@Nullable ReadableMap map, String key) {
    return getInt(map, key, 0);
  }

  public static double getDouble(@Nullable ReadableMap map, String key) {
    if (map == null) {
      return 0.0;
    }

    return map.hasKey(key) ? map.getDouble(key) : 0.0;
  }
}
