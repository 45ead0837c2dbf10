package com.apptimize;

/**
 * What a ChangeListener is told when a change failed.
 */
public class ChangeFailure {
}
