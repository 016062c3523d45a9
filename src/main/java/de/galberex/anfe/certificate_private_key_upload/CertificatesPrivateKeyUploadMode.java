/*
 * Names three upload modes and maps them to and from strings; each constant's string is its own
 * constant name, so toString returns that identifier. Both fromString methods reject a null
 * argument and hand the lookup to Enums.fromString over all constants.
 */
package de.galberex.anfe.certificate_private_key_upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * What a certificates and private key upload reads from the uploaded file.
 */
public enum CertificatesPrivateKeyUploadMode {

	CERTIFICATES_AND_PRIVATE_KEY("CERTIFICATES_AND_PRIVATE_KEY"),
	CERTIFICATES_ONLY("CERTIFICATES_ONLY"),
	PRIVATE_KEY_ONLY("PRIVATE_KEY_ONLY");

	private final String name;

	private CertificatesPrivateKeyUploadMode(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public static PbOptional<CertificatesPrivateKeyUploadMode> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

	public static PbOptional<CertificatesPrivateKeyUploadMode> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

}
