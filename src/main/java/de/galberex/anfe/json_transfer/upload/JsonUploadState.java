package de.galberex.anfe.json_transfer.upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * This enumeration defines the state for a JSON data upload service.
 */
public enum JsonUploadState
{

	/**
	 * JSON data upload service, not instructed to receive JSON data and no error occurred.
	 */
	IDLE("IDLE"),

	/**
	 * JSON data upload service, instructed to receive JSON data, currently receiving the data.
	 */
	UPLOADING("UPLOADING"),

	/**
	 * JSON data has been received and is successfully decoded.
	 * No further data is currently received.
	 */
	UPLOAD_COMPLETED("UPLOAD_COMPLETED"),

	/**
	 * JSON data upload service is not running and an error occurred.
	 */
	ERROR("ERROR");

	/**
	 * Returns the value as a {@code JsonUploadState} instance for the given string.
	 * It is a simple wrapper for {@link Enums#fromString(String)}.
	 *
	 * @param value a {@code String} instance, must not be {@code null}
	 * @return the value as a {@code JsonUploadState} instance for the given string
	 */
	public static PbOptional<JsonUploadState> fromString(String value)
	{

		PbArguments.checkNotNull(value, "value");

		// Parses against the names given to the constants, which are the strings that toString
		// returns.
		return Enums.fromString(value, JsonUploadState.values());
	}

	/**
	 * Returns the value as a {@code JsonUploadState} instance for the given optional string.
	 * It is a simple wrapper for {@link Enums#fromString(String)}.
	 *
	 * @param value a {@code String} instance, must not be {@code null}
	 * @return the value as a {@code JsonUploadState} instance for the given string
	 */
	public static PbOptional<JsonUploadState> fromString(PbOptional<String> value)
	{

		PbArguments.checkNotNull(value, "value");

		// An empty optional gives an empty result rather than an error.
		return Enums.fromString(value, JsonUploadState.values());
	}

	private final String name;

	private JsonUploadState(String name)
	{

		// The stored name is what toString returns and fromString matches, so renaming it changes
		// the stored and parsed form.
		this.name = name;
	}

	@Override
	public String toString()
	{

		return name;
	}

}
