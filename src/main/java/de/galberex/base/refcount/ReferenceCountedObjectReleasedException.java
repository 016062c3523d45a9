package de.galberex.base.refcount;

/**
 * A ReferenceCountedObjectReleasedException is a runtime exception ({@link IllegalStateException}) for accessing a released
 * {@link ReferenceCountedObject}.
 */
public class ReferenceCountedObjectReleasedException extends IllegalStateException {

	public ReferenceCountedObjectReleasedException() {
	}

	public ReferenceCountedObjectReleasedException(String message) {
		super(message);
	}

	public ReferenceCountedObjectReleasedException(Throwable cause) {
		super(cause);
	}

	public ReferenceCountedObjectReleasedException(String message, Throwable cause) {
		super(message, cause);
	}

}
