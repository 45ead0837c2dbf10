package com.apptimize;

/**
 * The cache that LruEntry belongs to: how many slots each entry has.
 */
final class EntryCache {
    /**
     * Static and zero until set.
     */
    static int slotCount;

    private EntryCache() {
    }
}
