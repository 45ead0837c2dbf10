package com.apptimize;

class CacheEntry2 {
    long time;
    String key;
    CacheSlot[] slots = new CacheSlot[EntryCache.slotCount];
    int hits = 0;
    int misses = 0;
    int refCount;

    CacheEntry2(long time,String key) {
        this.time = time;
        this.key = key;
    }

    @Override
    public String toString() {
        return "" + time + " " + hits + " " + misses;
    }
}
