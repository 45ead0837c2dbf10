package com.apptimize;

/**
 * Base class that keeps a descriptive name computed when it is created.
 */
public abstract class NamedObject implements ActivityAction {
    String name = ConsoleLog.nameOf(this);
    public String getName() {return name;}
}
