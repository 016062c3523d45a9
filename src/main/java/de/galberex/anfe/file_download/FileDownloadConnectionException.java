/*
 * Exception for failed download-connection sends. Every constructor is protected, so outside
 * subclasses instances come only from the static factories, which mirror the four constructor
 * forms one to one.
 */
package de.galberex.anfe.file_download;

import de.galberex.pb.PbException;

public class FileDownloadConnectionException
extends
	PbException {

	public static FileDownloadConnectionException newInstance() {
		return new FileDownloadConnectionException();
	}

	public static FileDownloadConnectionException newInstance(String message, Throwable cause) {
		return new FileDownloadConnectionException(message, cause);
	}

	public static FileDownloadConnectionException newInstance(String message) {
		return new FileDownloadConnectionException(message);
	}

	public static FileDownloadConnectionException newInstance(Throwable cause) {
		return new FileDownloadConnectionException(cause);
	}

	/**
	 * The no-argument form passes an empty message rather than none to the superclass.
	 */
	protected FileDownloadConnectionException() {

		super("");
	}

	protected FileDownloadConnectionException(String message, Throwable cause) {

		super(message, cause);
	}

	protected FileDownloadConnectionException(String message) {

		super(message);
	}

	protected FileDownloadConnectionException(Throwable cause) {

		super(cause);
	}
}
