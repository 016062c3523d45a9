/*
 * An AssertionError subclass that marks unimplemented paths. Each constructor forwards to the
 * AssertionError constructor taking the same parameter type, so the detail value becomes the
 * message text.
 */
package de.galberex.pb;

public class PbUnimplementedException extends AssertionError {
	
	public PbUnimplementedException() {
		super();
	}
	
	public PbUnimplementedException(final boolean detailMessage) {
		super(detailMessage);
	}
	
	public PbUnimplementedException(final char detailMessage) {
		super(detailMessage);
	}
	
	public PbUnimplementedException(final double detailMessage) {
		super(detailMessage);
	}
	
	public PbUnimplementedException(final float detailMessage) {
		super(detailMessage);
	}
	
	public PbUnimplementedException(final int detailMessage) {
		super(detailMessage);
	}
	
	public PbUnimplementedException(final long detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * As with AssertionError, a Throwable passed here also becomes the cause.
	 */
	public PbUnimplementedException(final Object detailMessage) {
		super(detailMessage);
	}
	
}
