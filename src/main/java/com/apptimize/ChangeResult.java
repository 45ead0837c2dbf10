package com.apptimize;

/**
 * What a ChangeListener is told when a change succeeded.
 */
public class ChangeResult {
}
