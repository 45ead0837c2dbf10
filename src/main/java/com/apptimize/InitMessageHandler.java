package com.apptimize;

/**
 * The hello's handler of the dashboard's messages; it rides in the hello that InitCallback sends.
 */
class InitMessageHandler {
    final InitCallback outer;

    InitMessageHandler(InitCallback outer) {
        // Holds only its InitCallback and keeps no state of its own.
        this.outer = outer;
    }
}
