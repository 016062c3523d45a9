/*
 * Calls System.exit on a newly started thread, so asyncExit returns to its caller at once instead
 * of blocking while the JVM shuts down.
 */
package de.galberex.pb;

public final class PbSystemUtils {
	
    private PbSystemUtils() {
    }

    public static void asyncExit(final int status) {
        final Thread exitDeferredThread = new Thread("EXIT_DEFERRED_THREAD") {
            @Override
            public void run() {
                System.exit(status);
            }
        };
        exitDeferredThread.start();
    }

}
