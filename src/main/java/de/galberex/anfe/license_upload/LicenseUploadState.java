/*
 * Lists the states a license upload can be in. Each state carries the string that toString
 * returns, and both fromString overloads delegate to Enums.fromString over values().
 */
package de.galberex.anfe.license_upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Enum defining the possible states of a license upload.
 */
public enum LicenseUploadState {

	IDLE("IDLE"),
	UPLOADING("UPLOADING"),
	/**
	 * The text for this state is "UPLOAD_FINISHED", which differs from the constant's name, and
	 * toString returns that text.
	 */
	UPLOAD_COMPLETED("UPLOAD_FINISHED"),
	ERROR("ERROR");

	private final String name;

	private LicenseUploadState(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public static PbOptional<LicenseUploadState> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

	public static PbOptional<LicenseUploadState> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

}
