package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * TELRT route replace type.
 */
public enum TelrtRouteReplaceType implements PbIdEnum {

	/**
	 * Accept.
	 */
	ACCEPT("TELRT_ROUTE_REPLACE_TYPE_ACCEPT", 0L),

	/**
	 * Reject.
	 */
	REJECT("TELRT_ROUTE_REPLACE_TYPE_REJECT", 1L);

	private final String name;
	private final long id;

	private TelrtRouteReplaceType(String name, long id) {
		// The name is what toString returns and fromString matches in stored data.
		this.name = name;
		// ACCEPT has id 0 and is also the builder default in TelrtRouteReplace.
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
	 * Returns an optional instance of {@link TelrtRouteReplaceType} that matches the given string.
	 * 
	 * @param string The string.
	 * @return The optional instance of {@link TelrtRouteReplaceType}.
	 */
	public static PbOptional<TelrtRouteReplaceType> fromString(String string) {
		// Unknown strings give an empty optional; TelrtRouteReplace then keeps ACCEPT.
		return PbIdEnums.fromString(string, TelrtRouteReplaceType.values());
	}

	/**
	 * Returns an optional instance of {@link TelrtRouteReplaceType} that matches the given optional string.
	 * 
	 * @param string The string.
	 * @return The optional instance of {@link TelrtRouteReplaceType}.
	 */
	public static PbOptional<TelrtRouteReplaceType> fromString(PbOptional<String> string) {
		return PbIdEnums.fromString(string, TelrtRouteReplaceType.values());
	}
}
