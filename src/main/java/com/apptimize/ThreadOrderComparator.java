package com.apptimize;

import java.util.Comparator;

/**
 * Orders the threads of a dump by name, then by id, so that no two threads count as one.
 */
class ThreadOrderComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread a, Thread b) {
        int byName = a.getName().compareTo(b.getName());
        // The id breaks ties, so two threads with the same name never compare equal.
        return byName != 0 ? byName : Long.compare(a.getId(), b.getId());
    }
}
