package de.galberex.xzwo.telelin;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The TELELIN calling direction
 */
public enum TelelinDirection {
	/**
	 * TELELIN ingress
	 */
	INGRESS("TELELIN_DIRECTION_INGRESS"),
	/**
	 * TELELIN egress
	 */
	EGRESS("TELELIN_DIRECTION_EGRESS"),
	/**
	 * The lone semicolon ends the constant list, so new constants can be added above it without
	 * touching any other line.
	 */
	;

	/**
	 * Holds the stored name, which differs from the Java constant name; toString and getName both
	 * return it, so fromString is matched against it.
	 */
	private final String name;

	private TelelinDirection(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Gets the name of the TELELIN direction.
	 *
	 * @return The name of the TELELIN direction
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the TELELIN calling direction identified by the given string. The string
	 * corresponds to TELELIN direction object name that starts with {@code
	 * TELELIN_DIRECTION} and uses the remaining name segments upper case.
	 *
	 * @param value
	 *            The TELELIN direction name
	 * @return The TELELIN direction if present; otherwise, empty
	 */
	public static PbOptional<TelelinDirection> fromString(String value) {
		// Empty when no constant's name matches the given value.
		return Enums.<TelelinDirection> fromString(value, values());
	}

	/**
	 * Gets the TELELIN direction identified by the given string. The string
	 * corresponds to TELELIN direction object name that starts with {@code
	 * TELELIN_DIRECTION} and uses the remaining name segments upper case.
	 *
	 * @param value
	 *            The TELELIN direction name
	 * @return The TELELIN direction if present; otherwise, empty
	 */
	public static PbOptional<TelelinDirection> fromString(PbOptional<String> value) {
		// Takes an optional string, so an absent value can be passed straight through.
		return Enums.<TelelinDirection> fromString(value, values());
	}
}
