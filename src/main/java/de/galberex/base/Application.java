/*
 * Tracks one process-wide lifecycle in two static flags guarded by a single monitor: startup
 * succeeds at most once and never after stop, and stop needs a prior startup.
 */
package de.galberex.base;

/**
 * Application.
 */
public final class Application {
    private static final Object monitor = new Object();

    private static boolean started;
    private static boolean stopped;

    public static void startup(String productName, String productFriendlyName) {
        synchronized (monitor) {
            if (started) {
                throw new IllegalStateException("Application already started.");
            }
            if (stopped) {
                throw new IllegalStateException("Application already stopped.");
            }

            started = true;
        }
    }

    public static void stop() {
        synchronized (monitor) {
            // A repeated stop returns quietly, but a stop before startup throws. Once stopped,
            // both flags stay true, so startup can never succeed again.
            if (stopped) {
                return;
            }
            if (!started) {
                throw new IllegalStateException("Application was not started.");
            }

            stopped = true;
        }
    }
}
