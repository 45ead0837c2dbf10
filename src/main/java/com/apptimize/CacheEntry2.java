package com.apptimize;

class CacheEntry2 {
    long time;
    String key;
    CacheSlot[] slots = new CacheSlot[EntryCache.slotCount];
    int hits = 0;
    int misses = 0;
    int refCount;

    CacheEntry2(long a_time,String a_key) {
        time = a_time;
        key = a_key;
    }

    @Override
    public String toString() {
        return "" + time + " " + hits + " " + misses;
    }
}
