/*
 * AssertionError subtype with one constructor per detail type that AssertionError accepts, each
 * passing its argument straight to the matching super constructor.
 */
package de.galberex.base;

public class UnimplementedException extends AssertionError {

	public UnimplementedException() {
		super();
	}

	public UnimplementedException(boolean detailMessage) {
		super(detailMessage);
	}

	public UnimplementedException(char detailMessage) {
		super(detailMessage);
	}

	public UnimplementedException(double detailMessage) {
		super(detailMessage);
	}

	public UnimplementedException(float detailMessage) {
		super(detailMessage);
	}

	public UnimplementedException(int detailMessage) {
		super(detailMessage);
	}

	public UnimplementedException(long detailMessage) {
		super(detailMessage);
	}

	/**
	 * As with AssertionError, a Throwable argument also becomes the cause.
	 */
	public UnimplementedException(Object detailMessage) {
		super(detailMessage);
	}
}
