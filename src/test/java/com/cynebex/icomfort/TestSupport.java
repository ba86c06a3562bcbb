package com.cynebex.icomfort;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ThermostatServiceStandIn;

/**
 * Shared by the tests: the thermostat service stand-in (started once per JVM, its data reset from
 * the seed file for each caller) and driving the main looper while AsyncTasks run on their threads.
 */
public final class TestSupport {

    private static ThermostatServiceStandIn service;

    private TestSupport() {
    }

    /** Starts the stand-in on a free port once, points the app at it and resets its data. */
    public static synchronized ThermostatServiceStandIn service() throws Exception {
        if (service == null) {
            service = ThermostatServiceStandIn.start(0, Paths.get("stubs/service/seed.json"));
        }
        service.reset();
        System.setProperty(com.cynebex.icomfort.restapi.CynebexUrlBuilder.SERVICE_URL_PROPERTY, service.baseUrl());
        return service;
    }

    /** Runs the main looper until the condition holds; false after 15 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 15000);
    }

    /**
     * Lets the screens' 10 s poll run until the condition holds; a tick skipped while a request
     * is still running is followed by the next one. False after six ticks.
     */
    public static boolean poll(BooleanSupplier condition) {
        for (int tick = 0; tick < 6; tick++) {
            advance(10000);
            if (idleUntil(condition, 3000)) {
                return true;
            }
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Moves the main looper's clock on, running what was posted for that time. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
