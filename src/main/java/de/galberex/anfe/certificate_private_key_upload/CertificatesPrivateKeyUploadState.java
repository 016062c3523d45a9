package de.galberex.anfe.certificate_private_key_upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Enum defining the possible states of a certificates and private key upload.
 */
public enum CertificatesPrivateKeyUploadState {

	/**
	 * The string passed to each constant is the form used by toString and fromString.
	 */
	IDLE("IDLE"),
	UPLOADING("UPLOADING"),
	/**
	 * The uploaded file is being read; an encrypted private key waits here for its password.
	 */
	READING("READING"),
	/**
	 * The text form "UPLOAD_FINISHED" differs from the constant name; parsing and stores use the
	 * text, not the name.
	 */
	UPLOAD_COMPLETED("UPLOAD_FINISHED"),
	ERROR("ERROR");

	private final String name;

	private CertificatesPrivateKeyUploadState(String name) {
		this.name = name;
	}

	/**
	 * Returns the text given to the constant, not name().
	 */
	public String toString() {
		return name;
	}

	/**
	 * A null value fails the argument check; any other string is looked up by Enums.fromString
	 * among all constants.
	 */
	public static PbOptional<CertificatesPrivateKeyUploadState> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

	/**
	 * Only the optional itself must be non-null; an empty optional goes on to Enums.fromString
	 * unchanged.
	 */
	public static PbOptional<CertificatesPrivateKeyUploadState> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

}
