package com.weldalor.readmi.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import backend.ReplacementServer;

/** Starts the replacement back end once and points the app's base URL setting at it. */
public final class TestServer {
    private static ReplacementServer server;

    private TestServer() {
    }

    public static synchronized ReplacementServer start() {
        if (server == null) {
            try {
                server = ReplacementServer.start(Integer.getInteger("readmi.server.port", 0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("readmi.api.base", "http://127.0.0.1:" + server.port() + "/");
        }
        return server;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
