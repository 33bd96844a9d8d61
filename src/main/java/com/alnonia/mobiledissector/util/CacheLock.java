package com.alnonia.mobiledissector.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards the tracker's stored state, so that a command list is read and written back whole.
 */
public final class CacheLock {

    /**
     * Reentrant, so a thread that holds it can take it again without blocking itself.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    public static void lock() {
        lock.lock();
    }

    public static void unlock() {
        lock.unlock();
    }
}
