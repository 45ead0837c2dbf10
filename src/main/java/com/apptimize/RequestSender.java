package com.apptimize;

/**
 * The channel that uploads what the event tracker stored.
 */
interface RequestSender {
}
