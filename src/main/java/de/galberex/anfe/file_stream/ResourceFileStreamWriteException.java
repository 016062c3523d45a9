/*
 * Exception for a resource file stream that cannot be opened or written; all three constructors
 * are private, so instances come only from the static newInstance factories.
 */
package de.galberex.anfe.file_stream;

import de.galberex.pb.PbException;

public final class ResourceFileStreamWriteException extends PbException {

	/**
	 * The three factories mirror the private constructors, taking a message, a cause or both.
	 */
	public static ResourceFileStreamWriteException newInstance(String message, Throwable cause) {

		return new ResourceFileStreamWriteException(message, cause);
	}

	public static ResourceFileStreamWriteException newInstance(String message) {

		return new ResourceFileStreamWriteException(message);
	}

	public static ResourceFileStreamWriteException newInstance(Throwable cause) {

		return new ResourceFileStreamWriteException(cause);
	}

	private ResourceFileStreamWriteException(String message) {

		super(message);
	}

	private ResourceFileStreamWriteException(String message, Throwable cause) {

		super(message, cause);
	}

	private ResourceFileStreamWriteException(Throwable cause) {

		super(cause);
	}
}
