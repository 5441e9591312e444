/*
 * Checks the Kotlin helpers that turn arbitrary values into React Native bridge maps and arrays.
 * toWritableMap converts each entry of a map. putAny and pushAny pick a bridge type from each
 * value's runtime type, converting collections to nested bridge arrays. Anything without a bridge
 * type falls back to a JSON string.
 */
package com.ixvolio.utils;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WritableMapExTest {

  @Test
  public void convertsKotlinValuesIntoBridgeMapsAndArrays() {
    Map<Object, Object> source = new LinkedHashMap<>();
    source.put("title", "Final");
    source.put("count", 3);
    source.put("duration", 5_400_000L);
    source.put("live", false);
    source.put("nested", List.of(1, "two", List.of(3.5)));
    // A non-string key is dropped; the expected map has no entry for 7.
    source.put(7, "not a string key");

    WritableMap map = WritableMapExKt.toWritableMap(source);

    Map<String, Object> expected = new HashMap<>();
    expected.put("title", "Final");
    expected.put("count", 3);
    // The Long comes back as a double, while the Integer stays an int.
    expected.put("duration", 5_400_000.0);
    expected.put("live", false);
    // Nested lists become bridge arrays at every depth.
    expected.put("nested", Arrays.asList(1, "two", List.of(3.5)));
    assertEquals(expected, map.toHashMap());
  }

  @Test
  public void eachKindOfValueTakesItsBridgeType() {
    WritableMap map = Arguments.createMap();
    Bundle bundle = new Bundle();
    bundle.putString("lang", "en");
    WritableMapExKt.putAny(map, "null", null);
    WritableMapExKt.putAny(map, "char", 'A');
    WritableMapExKt.putAny(map, "short", (short) 2);
    WritableMapExKt.putAny(map, "float", 0.5f);
    WritableMapExKt.putAny(map, "bundle", bundle);
    WritableMapExKt.putAny(map, "ints", new int[] {1, 2});
    WritableMapExKt.putAny(map, "strings", new String[] {"a"});
    WritableMapExKt.putAny(map, "set", new LinkedHashSet<>(List.of("x")));
    WritableMapExKt.putAny(map, "other", new Point(1, 2));

    Map<String, Object> values = map.toHashMap();
    assertEquals(null, values.get("null"));
    // A char is stored as its numeric code, 65 for 'A'. A short widens to int.
    assertEquals(65, values.get("char"));
    assertEquals(2, values.get("short"));
    // A float widens to double; 0.5 is exact in both types.
    assertEquals(0.5, values.get("float"));
    // A Bundle becomes a nested map. Primitive arrays, object arrays and sets all become bridge
    // arrays.
    assertEquals(Map.of("lang", "en"), values.get("bundle"));
    assertEquals(List.of(1, 2), values.get("ints"));
    assertEquals(List.of("a"), values.get("strings"));
    assertEquals(List.of("x"), values.get("set"));
    // The Point has no bridge type, so it is written as a JSON string of its fields.
    assertEquals("{\"x\":1,\"y\":2}", values.get("other"));

    WritableArray array = Arguments.createArray();
    WritableMapExKt.pushAny(array, new LinkedHashSet<>(List.of("x")));
    WritableMapExKt.pushAny(array, 4L);
    WritableMapExKt.pushAny(array, null);
    // Arrays follow the same rules: a set nests as an array, a long becomes 4.0 and null stays
    // null.
    assertEquals(Arrays.asList(List.of("x"), 4.0, null), array.toArrayList());
  }

  /** A value with no bridge type of its own. */
  static final class Point {
    final int x;
    final int y;

    Point(int x, int y) {
      this.x = x;
      this.y = y;
    }
  }
}
