/*
 * Byte-payload channel bound to a Session, with open and close plus separate write and send
 * operations.
 */
package com.apptimize;

public interface DataSink {
    Session getSession();

    void open();

    void close();

    void write(byte[] payload);

    void send(byte[] payload);

}
