/*
 * Signals a monitor backend failure as a MonitorBackendException subtype. Each of the four static
 * newInstance factories just calls the matching constructor, and every constructor passes its
 * message and cause unchanged to the superclass.
 */
package de.galberex.anfe.monitor;

public class MonitorBackendNoIpcServiceException extends MonitorBackendException {
	
	public static MonitorBackendNoIpcServiceException newInstance() {
		return new MonitorBackendNoIpcServiceException();
	}
	
	public static MonitorBackendNoIpcServiceException newInstance(String message, Throwable cause) {
		return new MonitorBackendNoIpcServiceException(message, cause);
	}
	
	public static MonitorBackendNoIpcServiceException newInstance(String message) {
		return new MonitorBackendNoIpcServiceException(message);
	}
	
	public static MonitorBackendNoIpcServiceException newInstance(Throwable cause) {
		return new MonitorBackendNoIpcServiceException(cause);
	}
	
	
	/**
	 * Calls the superclass no-argument constructor implicitly.
	 */
	public MonitorBackendNoIpcServiceException() {
	}
	
	
	public MonitorBackendNoIpcServiceException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
	public MonitorBackendNoIpcServiceException(String message) {
		super(message);
	}
	
	
	public MonitorBackendNoIpcServiceException(Throwable cause) {
		super(cause);
	}
}
