package com.weldalor.readmi.tracking;

/**
 * Debug-log calls whose arguments the release build stripped: each stands where the code builds a
 * message and then discards it, so each logs nothing.
 */
public final class AdEventTracker {

    private AdEventTracker() {
    }

    public static void initialize() {
    }

    public static void log() {
    }

    public static void logInfo() {
    }

    public static void logError() {
    }

    public static void track() {
    }

    public static void trackEvent() {
    }

    public static void trackError() {
    }

    public static void reportError() {
    }

    public static void flush() {
    }
}
