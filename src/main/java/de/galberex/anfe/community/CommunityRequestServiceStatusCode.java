package de.galberex.anfe.community;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Represents the possible status codes which may be returned from 
 * the <i>LOD</i> service.
 */
public enum CommunityRequestServiceStatusCode {

	/**
	 * Request succeeded. The <i>LOD</i> url can now be used.
	 */
	OKAY("OKAY"),

	/**
	 * The license key was queried without a valid key and requires to be queried with a valid key. 
	 */
	KEY_REQUIRED("KEY_REQUIRED"),

	/**
	 * A MAC address needs to be specified when querying an unlimited standalone license. 
	 */
	MAC_REQUIRED("MAC_REQUIRED"),

	/**
	 * An email address has to be specified for sending statistical data of an unlimited standalone license. 
	 */
	EMAIL_REQUIRED("EMAIL_REQUIRED"),

	/**
	 * Name and company information have to be set in order to query a test license.
	 */
	COMPANY_REQUIRED("COMPANY_REQUIRED"),

	/**
	 * A invalid or unknown key was specified.
	 */
	INVALID_KEY("INVALID_KEY"),

	/**
	 * A malformed MAC address was specified.
	 */
	INVALID_MAC_ADDRESS("INVALID_MAC_ADDRESS"),

	/**
	 * A malformed e-mail address was specified.
	 */
	INVALID_EMAIL_ADDRESS("INVALID_EMAIL_ADDRESS"),

	/**
	 * A test license building quota is reached for either a product name or company. 
	 */
	TESTLICENCE("TESTLICENCE"),

	/**
	 * The maximum count of activations for this key has been reached. 
	 */
	MAX_ACTIVATIONS_REACHED("MAX_ACTIVATIONS_REACHED"),

	/**
	 * An unexpected error on server occurred. 
	 */
	UNKNOWN_ERROR("UNKNOWN_ERROR");

	/**
	 * The status code string.
	 */
	private final String name;

	/** 
	 * Constructs a community request service status code with the specified name.
	 * @param name the name.
	 */
	private CommunityRequestServiceStatusCode(final String name) {

		// Each name matches the constant's identifier, so toString returns the same text the
		// service sends.
		this.name = name;
	}

	/**
	 * Returns the status code represented by this {@link CommunityRequestServiceStatusCode}
	 * in uppercase.
	 * @return the status code value in uppercase (e.g. <code>"OKAY"</code>)
	 */
	@Override
	public String toString() {

		return this.name;
	}

	/**
	 * Returns the {@link CommunityRequestServiceStatusCode} represented by the specified <code>name</code>.
	 * @param name the name to test
	 * @return the {@link CommunityRequestServiceStatusCode} represented by the specified name
	 */
	public static PbOptional<CommunityRequestServiceStatusCode> fromString(
			final String name) {

		// The lookup is delegated to Enums.fromString over all constants and returns an empty
		// Optional for unknown names, which valueOf turns into a parse error.
		return Enums.fromString(name, values());
	}
	
	/**
	 * Returns the {@link CommunityRequestServiceStatusCode} represented by the specified <code>name</code>.
	 * @param name the name to test
	 * @return the {@link CommunityRequestServiceStatusCode} represented by the specified name
	 */
	public static PbOptional<CommunityRequestServiceStatusCode> fromString(
			final PbOptional<String> name) {

		// This overload takes an Optional name so callers can pass a possibly missing value
		// straight through.
		return Enums.fromString(name, values());
	}
}
