/*
 * Wraps an int starting at zero that static helpers read and set; setValue returns the value it
 * stored.
 */
package com.apptimize;

class Counter
{
  private int value = 0;
  
  Counter() {}

  static int getValue(Counter counter)
  {
    return counter.value;
  }

  static int setValue(Counter counter, int value)
  {
    counter.value = value;
    return value;
  }
}
