package com.apptimize;

/**
 * One slot of a CacheEntry2.
 */
final class CacheSlot {
}
