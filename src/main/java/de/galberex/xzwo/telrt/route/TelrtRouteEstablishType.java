package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * TELRT route establish type.
 */
public enum TelrtRouteEstablishType implements PbIdEnum {

	/**
	 * Ignore the message.
	 */
	IGNORE("TELRT_ROUTE_ESTABLISH_TYPE_IGNORE", 0L),

	/**
	 * Reject.
	 */
	REJECT("TELRT_ROUTE_ESTABLISH_TYPE_REJECT", 1L),

	/**
	 * Redirect.
	 */
	REDIRECT("TELRT_ROUTE_ESTABLISH_TYPE_REDIRECT", 2L),

	/**
	 * Fork.
	 */
	FORK("TELRT_ROUTE_ESTABLISH_TYPE_FORK", 3L),

	/**
	 * Accept.
	 */
	ACCEPT("TELRT_ROUTE_ESTABLISH_TYPE_ACCEPT", 4L);

	private final String name;
	private final long id;

	private TelrtRouteEstablishType(String name, long id) {
		// The name is the string used by toString and matched by fromString, so renaming a
		// constant's name string changes what stored data restores to.
		this.name = name;
		// Ids run from 0 to 4 in declaration order; the id belongs to each constant, not to its
		// ordinal.
		this.id = id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns the numeric id.
	 * 
	 * @return The id.
	 */
	public long id() {
		return id;
	}

	/**
	 * Returns an optional instance of {@link TelrtRouteEstablishType} that matches the given string.
	 * 
	 * @param string The string.
	 * @return The optional instance of {@link TelrtRouteEstablishType}.
	 */
	public static PbOptional<TelrtRouteEstablishType> fromString(String string) {
		// Unknown or unmatched strings give an empty optional instead of an exception.
		return PbIdEnums.fromString(string, TelrtRouteEstablishType.values());
	}

	/**
	 * Returns an optional instance of {@link TelrtRouteEstablishType} that matches the given optional string.
	 * 
	 * @param string The string.
	 * @return The optional instance of {@link TelrtRouteEstablishType}.
	 */
	public static PbOptional<TelrtRouteEstablishType> fromString(PbOptional<String> string) {
		return PbIdEnums.fromString(string, TelrtRouteEstablishType.values());
	}
}
