/*
 * Looks up a value by string key and returns it as an untyped Object.
 */
package com.apptimize;

public interface ValueLookup {

    Object get(String key);

}
