/*
 * Defines the exception type for monitor backend failures, offering four constructors that pass
 * message and cause arguments through to the superclass, plus matching static newInstance
 * factories that callers can use in place of the constructors.
 */
package de.galberex.anfe.monitor;

import de.galberex.pb.PbException;

/**
 * Checked base exception for monitor backend failures. The static factories only call the matching
 * constructors.
 */
public class MonitorBackendException extends PbException {
	
	public static MonitorBackendException newInstance() {
		return new MonitorBackendException();
	}
	
	public static MonitorBackendException newInstance(String message, Throwable cause) {
		return new MonitorBackendException(message, cause);
	}
	
	public static MonitorBackendException newInstance(String message) {
		return new MonitorBackendException(message);
	}
	
	public static MonitorBackendException newInstance(Throwable cause) {
		return new MonitorBackendException(cause);
	}
	
	
	/**
	 * Unlike the other constructors, this one takes no arguments from the caller and always passes
	 * a fixed empty message to the superclass.
	 */
	public MonitorBackendException() {
		super("");
	}
	
	
	public MonitorBackendException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
	public MonitorBackendException(String message) {
		super(message);
	}
	
	
	public MonitorBackendException(Throwable cause) {
		super(cause);
	}
}
