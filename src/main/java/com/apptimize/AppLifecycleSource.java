/*
 * Registers app lifecycle listeners and reports whether the app is active.
 */
package com.apptimize;

public interface AppLifecycleSource {

  void addListener(AppLifecycleListener listener);
  boolean isActive();



}
