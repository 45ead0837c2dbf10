package com.apptimize;

/**
 * The hello's handler of the dashboard's answer to it; it rides in the hello that InitCallback sends.
 */
class InitResultHandler {
    final InitCallback outer;

    InitResultHandler(InitCallback outer) {
        // Holds only its InitCallback and keeps no state of its own.
        this.outer = outer;
    }
}
