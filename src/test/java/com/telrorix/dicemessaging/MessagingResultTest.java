/*
 * Checks mapWhenSuccess on both result types. On a success it applies the function to the data and
 * returns a new success. On an error it passes the error through untouched.
 */
package com.telrorix.dicemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessagingResultTest {

  @Test
  public void mapsTheDataOfASuccessAndPassesAnErrorOn() {
    MessagingResult<Integer> success = new MessagingResult.SuccessResult<>("12")
        .mapWhenSuccess(Integer::parseInt);
    assertTrue(success instanceof MessagingResult.SuccessResult);
    assertEquals(Integer.valueOf(12), success.getData());

    MessagingResult<Integer> error = new MessagingResult.ErrorResult("offline")
        .mapWhenSuccess(value -> {
          // An error never calls the mapper; it keeps its message and has null data.
          throw new AssertionError("not called");
        });
    assertTrue(error instanceof MessagingResult.ErrorResult);
    assertEquals("offline", error.getError());
    assertNull(error.getData());

    // An exception thrown by the mapper propagates to the caller.
    assertThrows(NumberFormatException.class,
        () -> new MessagingResult.SuccessResult<>("x").mapWhenSuccess(Integer::parseInt));
  }
}
