package com.apptimize;

/**
 * A named piece of data of a session.
 */
class SessionSnapshot {
    static int counter;

    Session owner;
    String name;
    Object data;
}
