/*
 * Checks application lifecycle state held in static started and stopped flags under one shared
 * monitor: startup throws if either flag is true, while stop returns early once stopped and throws
 * if never started.
 */
package de.galberex.pb;

public final class PbApplication {
	
	private static final Object monitor = new Object();
	
	private static boolean started;
	private static boolean stopped;
	
	public static void startup(final String productName, final String productFriendlyName) {
		synchronized(monitor) {
			if(started) {
				throw new IllegalStateException("Application already started.");
			}
			if(stopped) {
				throw new IllegalStateException("Application already stopped.");
			}
			
		}
	}
	
	public static void stop() {
		synchronized (monitor) {
			if(stopped) {
				return;
			}
			if(!started) {
				throw new IllegalStateException("Application was not started.");
			}
		}
	}
	
}
