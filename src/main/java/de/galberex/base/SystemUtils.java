/*
 * asyncExit calls System.exit on a new thread, so it returns to its caller at once.
 */
package de.galberex.base;

public final class SystemUtils {

	public static void asyncExit(final int status) {
		final Thread exitDeferredThread = new Thread("EXIT_DEFERRED_THREAD") {
			@Override
			public void run() {
				System.exit(status);
			}
		};
		exitDeferredThread.start();
	}

	private SystemUtils() { }

}
