package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The class NumvalrtHttpInState represents the possible numvalrtHttpIn states.
 */
public enum NumvalrtHttpInState {
	
	/**
	 * The constructor argument is the camel-case text returned by toString, which differs from the
	 * constant name.
	 */
	AVAILABLE("available"),
	DNS_FAILED("dnsFailed"),
	TCP_CHANNEL_FAILED("tcpChannelFailed"),
	TLS_CHANNEL_FAILED("tlsChannelFailed");
	
	private final String name;
	
	private NumvalrtHttpInState(final String name) {
		this.name = name;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Gets the enum value from a given string.
	 * 
	 * @param value
	 *            a string.
	 * 
	 * @return the enum value or absent if the string is not a valid representation.
	 */
	public static PbOptional<NumvalrtHttpInState> fromString(final String value) {
		// Matching is delegated to Enums over all constants, and an unmatched string gives an
		// absent result.
		return Enums.fromString(value, values());
	}
	
	/**
	 * Gets the enum value from a given string.
	 * 
	 * @param value
	 *            a string as optional.
	 * 
	 * @return the enum value or absent if the string is not a valid representation or if value is absent.
	 */
	public static PbOptional<NumvalrtHttpInState> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
