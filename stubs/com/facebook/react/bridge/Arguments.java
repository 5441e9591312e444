/*
 * Stand-in for React Native's Arguments: makes bridge maps and arrays, here the plain Java ones
 * of JavaOnlyMap and JavaOnlyArray.
 */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.List;

public final class Arguments {

  /**
   * In this stub createMap gives a JavaOnlyMap, unlike React Native, where it gives a
   * WritableNativeMap that needs the native library loaded; createArray likewise gives a
   * JavaOnlyArray instead of a WritableNativeArray.
   */
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  /** Each value of the bundle, converted as {@link #fromArray} converts an element. */
  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = createMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value == null) {
        map.putNull(key);
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Character) {
        map.putInt(key, (Character) value);
      } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
        map.putInt(key, ((Number) value).intValue());
      } else if (value instanceof Number) {
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof Bundle) {
        map.putMap(key, fromBundle((Bundle) value));
      } else if (value instanceof List) {
        map.putArray(key, fromArray(((List<?>) value).toArray()));
      } else if (value.getClass().isArray()) {
        map.putArray(key, fromArray(value));
      } else {
        throw new IllegalArgumentException("Unsupported value " + value.getClass());
      }
    }
    return map;
  }

  /**
   * An array of any element type: whole numbers and chars become ints, other numbers doubles,
   * bundles maps, and nested arrays and lists arrays.
   */
  public static WritableArray fromArray(Object array) {
    WritableArray result = createArray();
    for (int index = 0; index < Array.getLength(array); index++) {
      push(result, Array.get(array, index));
    }
    return result;
  }

  private static void push(WritableArray array, Object value) {
    if (value == null) {
      array.pushNull();
    } else if (value instanceof String) {
      array.pushString((String) value);
    } else if (value instanceof Boolean) {
      array.pushBoolean((Boolean) value);
    } else if (value instanceof Character) {
      array.pushInt((Character) value);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      array.pushInt(((Number) value).intValue());
    } else if (value instanceof Number) {
      array.pushDouble(((Number) value).doubleValue());
    } else if (value instanceof Bundle) {
      array.pushMap(fromBundle((Bundle) value));
    } else if (value instanceof List) {
      array.pushArray(fromArray(((List<?>) value).toArray()));
    } else if (value.getClass().isArray()) {
      array.pushArray(fromArray(value));
    } else {
      throw new IllegalArgumentException("Unsupported value " + value.getClass());
    }
  }

  private Arguments() {
  }
}
