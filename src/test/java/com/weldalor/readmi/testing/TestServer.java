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
        java.lang.reflect.Field field;
        try {
            field = com.weldalor.readmi.connectivity.ApiClient.class.getDeclaredField("retrofit");
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
        field.setAccessible(true);
        // A task handed to the pool counts as active only once its thread has begun it, so the pool,
        // the app's calls in flight and the server's request log all have to stay quiet for a while.
        long[] quietSince = {System.currentTimeMillis()};
        int[] seen = {-1};
        waitFor("the app's start-up work", () -> {
            retrofit2.Retrofit retrofit;
            try {
                retrofit = (retrofit2.Retrofit) field.get(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            okhttp3.Dispatcher calls = retrofit == null ? null : ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
            int requests = server.requests.size();
            if (work.getActiveCount() > 0 || !work.getQueue().isEmpty() || requests != seen[0]
                    || calls != null && calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
                seen[0] = requests;
                quietSince[0] = System.currentTimeMillis();
                return false;
            }
            return System.currentTimeMillis() - quietSince[0] > 300;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the steps while the replacement back end answers nothing (it serves one call at a time):
     * the app's requests wait, and their answers reach the app only after the steps.
     */
    public static void whileAnswersWait(Runnable steps) {
        Object backend;
        try {
            java.lang.reflect.Field field = ReplacementServer.class.getDeclaredField("backend");
            field.setAccessible(true);
            backend = field.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        synchronized (backend) {
            steps.run();
        }
    }

    /** Runs the steps with the app's base URL on a closed port: every API call fails to connect. */
    public static void whileUnreachable(Runnable steps) {
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String base = System.getProperty("readmi.api.base");
        System.setProperty("readmi.api.base", "http://127.0.0.1:" + closedPort + "/");
        try {
            steps.run();
        } finally {
            System.setProperty("readmi.api.base", base);
        }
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
