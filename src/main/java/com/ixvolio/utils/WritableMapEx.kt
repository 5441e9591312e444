/*
 * Converts arbitrary Kotlin values into React Native bridge maps and arrays. putAny and pushAny
 * pick a conversion by runtime type. The collection, array and map helpers create an empty bridge
 * container and feed each element back through pushAny or putAny, so nested structures convert
 * depth-first. Byte, Short and Int become ints, while Long, Float and Double become doubles. Any
 * unrecognized object is sent as a JSON string from a shared Gson.
 */
package com.ixvolio.utils

import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson

/**
 * Created on the first fallback conversion and reused by both putAny and pushAny.
 */
private val gson by lazy { Gson() }

/**
 * A Char is stored as its code, so 'A' becomes 65. Primitive arrays need their own branch because
 * they are not Array<*>.
 */
fun WritableMap.putAny(key: String, any: Any?) = when (any) {
  null -> putNull(key)

  is String -> putString(key, any)

  is Char -> putInt(key, any.code)
  is Byte -> putInt(key, any.toInt())
  is Short -> putInt(key, any.toInt())
  is Int -> putInt(key, any)

  is Long -> putDouble(key, any.toDouble())
  is Float -> putDouble(key, any.toDouble())
  is Double -> putDouble(key, any)

  is Boolean -> putBoolean(key, any)

  is Bundle -> putMap(key, Arguments.fromBundle(any))

  is CharArray, is ByteArray, is ShortArray, is LongArray, is FloatArray, is DoubleArray,
  is BooleanArray, is IntArray -> putArray(key, Arguments.fromArray(any))

  is Array<*> -> putArray(key, any.toWritableArray())
  is Collection<*> -> putArray(key, any.toWritableArray())

  is Map<*, *> -> putMap(key, any.toWritableMap())

  else -> putString(key, gson.toJson(any))
}

fun WritableArray.pushAny(any: Any?) = when (any) {
  null -> pushNull()

  is String -> pushString(any)

  is Char -> pushInt(any.code)
  is Byte -> pushInt(any.toInt())
  is Short -> pushInt(any.toInt())
  is Int -> pushInt(any)

  is Long -> pushDouble(any.toDouble())
  is Float -> pushDouble(any.toDouble())
  is Double -> pushDouble(any)

  is Boolean -> pushBoolean(any)

  is Bundle -> pushMap(Arguments.fromBundle(any))

  is CharArray, is ByteArray, is ShortArray, is LongArray, is FloatArray, is DoubleArray,
  is BooleanArray, is IntArray -> pushArray(Arguments.fromArray(any))

  is Array<*> -> pushArray(any.toWritableArray())
  is Collection<*> -> pushArray(any.toWritableArray())

  is Map<*, *> -> pushMap(any.toWritableMap())

  else -> pushString(gson.toJson(any))
}

fun Collection<*>.toWritableArray(): WritableArray = Arguments.createArray().also {
  forEach(it::pushAny)
}

fun Array<*>.toWritableArray(): WritableArray = Arguments.createArray().also {
  forEach(it::pushAny)
}

// Entries whose key is not a String are skipped
fun Map<*, *>.toWritableMap(): WritableMap = Arguments.createMap().also {
  for ((key, value) in this) {
    if (key is String)
      it.putAny(key, value)
  }
}
