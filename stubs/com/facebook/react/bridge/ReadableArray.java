/*
 * Stand-in for React Native's ReadableArray (an array that crosses the JavaScript bridge).
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
  /** The elements as plain Java values, nested maps and arrays included. */
  ArrayList<Object> toArrayList();
}
