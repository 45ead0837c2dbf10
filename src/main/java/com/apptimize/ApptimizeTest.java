package com.apptimize;

/**
 * A code block test of the app: baseline() is the original code; each variant is a public method without
 * parameters, named as the configuration names it.
 */
public abstract class ApptimizeTest {
    /**
     * Abstract, so every test must give the code its baseline runs.
     */
    public abstract void baseline();
}
