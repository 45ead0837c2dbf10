/*
 * Access-ordered map that drops its least recently used entry once it grows past
 * ConsoleLog.maxEntries, but only if that entry's refCount is zero.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class LruEntryMap extends LinkedHashMap<Long, LruEntry> {
    final ConsoleLog consoleLog;

    LruEntryMap(ConsoleLog consoleLog) {
        super(50, 0.5f, true);
        this.consoleLog = consoleLog;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, LruEntry> eldest) {
        // Only the eldest entry is checked on each insertion, so while it is still referenced the
        // map stays over the limit.
        return size() > ConsoleLog.maxEntries && eldest.getValue().refCount == 0;
    }
}
