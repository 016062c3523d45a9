package de.galberex.anfe.monitor;

/**
 * Checked exception for the status cache. It does not extend MonitorBackendException, so catching
 * that type does not catch this one.
 */
public class MonitorStatusCacheException extends Exception {
	public MonitorStatusCacheException() {
	}

	public MonitorStatusCacheException(String message, Throwable cause) {
		super(message, cause);
	}

	public MonitorStatusCacheException(String message) {
		super(message);
	}

	public MonitorStatusCacheException(Throwable cause) {
		super(cause);
	}
}
