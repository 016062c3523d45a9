package de.galberex.anfe.anynode_config_upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * States of the config upload process.
 */
public enum ConfigUploadState {

	/** There is no config upload. */
	IDLE("IDLE"),

	/** Uploading the config. */
	UPLOADING("UPLOADING"),
	/** Uploading the config data is finished. */
	UPLOAD_COMPLETED("UPLOAD_FINISHED"),

	/** AnyNode to which the config upload was requested, is updating. */
	UPDATING("UPDATING"),

	/** There was an error during the upload. */
	ERROR("ERROR");

	/** The name of the state */
	private final String name;

	/**
	 * Only UPLOAD_COMPLETED uses a string that differs from its constant name: it is
	 * "UPLOAD_FINISHED". Changing any string changes toString output.
	 */
	ConfigUploadState(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns an {@link Optional} with either the {@link ConfigUploadState} for the provided value or an absent
	 * {@link Optional} if the value is no valid ConfigUploadState.
	 */
	public static PbOptional<ConfigUploadState> fromString(final String value) {
		// A null value is rejected. A string matching no state yields an absent Optional.
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, ConfigUploadState.values());
	}

	/**
	 * Returns an {@link Optional} with either the {@link ConfigUploadState} for the provided value or an absent
	 * {@link Optional} if the value is no valid ConfigUploadState.
	 */
	public static PbOptional<ConfigUploadState> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, ConfigUploadState.values());
	}
}
