/*
 * Records one cache key with its time, hit and miss counters, a reference count and a slot array
 * sized by EntryCache.slotCount.
 */
package com.apptimize;

class LruEntry {
    long time;
    String key;
    CacheSlot[] slots = new CacheSlot[EntryCache.slotCount];
    int hits = 0;
    int misses = 0;
    int refCount;

    LruEntry(long time,String key) {
        this.time = time;
        this.key = key;
    }

    @Override
    public String toString() {
        return "" + time + " " + hits + " " + misses;
    }
}
