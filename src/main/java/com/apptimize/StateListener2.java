package com.apptimize;

public interface StateListener2 {

  void addListener(ActivityLifecycleListener2 listener);
  boolean isActive();



}
