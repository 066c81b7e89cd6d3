package com.weldeno.utils;

/**
 * Makes the work between start() and end() last at least the given span: end() sleeps out what
 * is left of it.
 */
public class ManualTimer {
    private final long spanMs;
    private long startMs;

    public ManualTimer(long spanMs) {
        this.spanMs = spanMs;
    }

    public void start() {
        startMs = System.currentTimeMillis();
    }

    public void end() {
        long left = spanMs - (System.currentTimeMillis() - startMs);
        if (left <= 0) {
            return;
        }
        try {
            Thread.sleep(left);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
