package com.apptimize;

/**
* Empty marker interface.
*/
public interface Marker {
}
