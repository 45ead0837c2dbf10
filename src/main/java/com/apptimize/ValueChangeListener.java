/*
 * Notified of changed values, either as a set of keys with the last activity name or as one
 * settings JSON string.
 */
package com.apptimize;

import java.util.Set;

interface ValueChangeListener {
  void onValuesChanged(final String lastActivityName, final Set<String> listenerKeys);
  void onValueChanged(String settingsJson);
}
