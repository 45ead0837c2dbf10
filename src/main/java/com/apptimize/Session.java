package com.apptimize;

/**
 * What the SDK's calls to other processes carry as their id.
 */
interface Session {
    long getId();
}
