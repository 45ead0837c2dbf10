package com.apptimize;

class Counter
{
  private int value = 0;
  
  Counter() {}

  static int _access$100(Counter counter)
  {
    return counter.value;
  }

  static int _access$102(Counter counter, int value)
  {
    counter.value = value;
    return value;
  }
}
