package com.apptimize;

/**
 * One slot of a LruEntry.
 */
final class CacheSlot {
}
