/*
 * Checked exception type for the file-upload server side. Its four static factories match the four
 * protected constructors and cover the standard message and cause combinations of Exception.
 */
package de.galberex.anfe.web_backend.file_upload;

public class FileUploadServerException extends Exception {

	public static FileUploadServerException newInstance() {
		return new FileUploadServerException();
	}

	public static FileUploadServerException newInstance( final String message, final Throwable cause ) {
		return new FileUploadServerException(message, cause);
	}

	public static FileUploadServerException newInstance( final String message ) {
		return new FileUploadServerException(message);
	}

	public static FileUploadServerException newInstance( final Throwable cause ) {
		return new FileUploadServerException(cause);
	}

	/**
	 * The constructors are protected, so subclasses can extend the type while other callers go
	 * through newInstance.
	 */
	protected FileUploadServerException() {
		super();
	}

	protected FileUploadServerException( final String message, final Throwable cause ) {
		super(message, cause);
	}

	protected FileUploadServerException( final String message ) {
		super(message);
	}

	protected FileUploadServerException( final Throwable cause ) {
		super(cause);
	}

}
