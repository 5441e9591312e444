/*
 * Stand-in for React Native's ReadableMap (a map that crosses the JavaScript bridge).
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  boolean hasKey(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  String getString(String name);

  ReadableArray getArray(String name);

  ReadableMap getMap(String name);

  /** The entries as plain Java values, nested maps and arrays included. */
  HashMap<String, Object> toHashMap();
}
