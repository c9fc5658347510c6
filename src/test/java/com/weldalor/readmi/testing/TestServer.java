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

    /**
     * Lets the app's start-up work (on common.AppExecutor) end and its API calls in flight answer
     * (their callbacks run). Call it before storing a session: at start the application clears an
     * expired session or refreshes a stored one's token (on the executor), and that clearing or the
     * refresh's answer would replace a session stored after it.
     */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor work =
                (java.util.concurrent.ThreadPoolExecutor) com.weldalor.readmi.common.AppExecutor.executor;
        // A task handed to the pool counts as active only once its thread has begun it, so the pool
        // has to stay idle for a while (a test can get here before the start-up task has begun).
        long[] idleSince = {System.currentTimeMillis()};
        waitFor("the app's start-up work", () -> {
            if (work.getActiveCount() > 0 || !work.getQueue().isEmpty()) {
                idleSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - idleSince[0] > 300;
        });
        try {
            java.lang.reflect.Field field = com.weldalor.readmi.connectivity.ApiClient.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            retrofit2.Retrofit retrofit = (retrofit2.Retrofit) field.get(null);
            if (retrofit != null) {
                okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
                waitFor("the app's calls in flight", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
