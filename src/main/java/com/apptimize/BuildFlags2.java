package com.apptimize;

class BuildFlags2 {
    static boolean enabled;
    static boolean toggle;
}
