package com.apptimize;

public interface StateListener2 {

  void addListener(StateObserver listener);
  boolean isActive();



}
