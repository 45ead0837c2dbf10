/*
 * Supplies the SessionManager through which callers obtain configuration.
 */
package com.apptimize;

public interface ConfigSupplier {
    SessionManager getConfig();
}
