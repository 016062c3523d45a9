/*
 * An exception in the PbException family whose four constructors hand their message and cause
 * straight to PbException.
 */
package de.galberex.anfe.monitor;

import de.galberex.pb.PbException;

public class MonitorStatusCacheException extends PbException {
	public MonitorStatusCacheException() {
		super("");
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
