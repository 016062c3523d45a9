package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The class NodeType represents the possible node types.
 */
public enum NodeType {
	
	/**
	 * The constructor argument is the text used by toString and fromString; changing it changes
	 * the accepted and produced representations.
	 */
	SIP("SIP"),
	CAPIC("CAPIC"),
	CAPIS("CAPIS"),
	UCMA("UCMA"),
	WEBRTC("WEBRTC");
	
	private final String name;
	
	private NodeType(final String name) {
		this.name = name;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Gets the string representation of this enum value.
	 * 
	 * @return the name of this enum value.
	 */
	public String getName() {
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
	public static PbOptional<NodeType> fromString(final String value) {
		// Matching is delegated to Enums over all constants, and an unknown string gives an absent
		// result instead of an exception.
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
	public static PbOptional<NodeType> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
