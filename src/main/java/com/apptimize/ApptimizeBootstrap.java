package com.apptimize;

/**
 * Forwards early start-up work to {@link Apptimize}.
 */
public class ApptimizeBootstrap {

    public static void initialize() {
        Apptimize.bootstrap();
    }

}
