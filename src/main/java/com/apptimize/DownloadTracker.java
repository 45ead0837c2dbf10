package com.apptimize;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the images being downloaded, so that one image is downloaded once at a time.
 */
class DownloadTracker {
    private final Set<URI> downloading = new HashSet<URI>();

    // True if the image is downloading already; else it is marked as downloading now
    synchronized boolean isInProgress(URI uri) {
        // Test and mark happen in one step under the lock, so of two callers for one URI only one
        // gets false.
        return !downloading.add(uri);
    }

    synchronized void waitFor(URI uri) {
        while (downloading.contains(uri)) {
            try {
                // An interrupt ends the wait early with the interrupt flag set again; the download
                // may still be running.
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Must follow each isInProgress that returned false, or waiters for that URI block forever;
     * each waiter woken checks its own URI again.
     */
    synchronized void finish(URI uri) {
        downloading.remove(uri);
        notifyAll();
    }
}
