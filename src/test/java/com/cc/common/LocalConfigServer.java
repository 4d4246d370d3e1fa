/*
 * Runs a JDK HttpServer on a free loopback port that answers /adConfig.json with a fixed status
 * and body and counts each request. The constructor writes the served URL into the app's meta-data
 * under DownloadConfig.META_CONFIG_URL, so config downloads reach this server. It is meant for
 * try-with-resources, and close stops the server at once. The static await lets a test wait for
 * asynchronous callbacks while driving the main looper.
 */
package com.cc.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cc.common.util.DownloadConfig;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Serves an ad config from 127.0.0.1 and points DownloadConfig (meta-data AD_CONFIG_URL) at it.
 */
public class LocalConfigServer implements AutoCloseable {

    /**
     * Incremented on the server's handler threads and read by tests, so it is atomic.
     */
    public final AtomicInteger hits = new AtomicInteger();
    private final HttpServer server;

    public LocalConfigServer(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adConfig.json", exchange -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, not the string length.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The URL uses the port actually bound, read back from the running server.
        setMetaData(DownloadConfig.META_CONFIG_URL,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/adConfig.json");
    }

    public static void setMetaData(String key, String value) {
        Context context = RuntimeEnvironment.getApplication();
        // Edits the package info that Robolectric's package manager holds, so later meta-data
        // reads by the app see the value.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper (and its clock) until done is true, for at most 15 s. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the looper clock by 50 ms, then sleeps 20 ms of real time so
            // server and download threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checks once more and returns the result, so a timeout shows up as false in the caller's
        // assert.
        return done.getAsBoolean();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
