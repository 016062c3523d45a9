/*
 * Lists the SBA route modes, each tied to a fixed string returned by toString and getName. The
 * fromString overloads map a string, or an optional string, back to a constant through
 * Enums.fromString over all the constants.
 */
package de.galberex.xzwo.telteams.stack;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TelteamsStackSbaRoute {

	DISABLED("TELTEAMS_STACK_SBA_ROUTE_DISABLED"),
	AUTOMATIC("TELTEAMS_STACK_SBA_ROUTE_AUTOMATIC"),
	EXPLICIT("TELTEAMS_STACK_SBA_ROUTE_EXPLICIT"),
	TELSIP("TELTEAMS_STACK_SBA_ROUTE_TELSIP");

	private final String name;

	private TelteamsStackSbaRoute(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public static PbOptional<TelteamsStackSbaRoute> fromString(String s) {
		return Enums.fromString(s, TelteamsStackSbaRoute.values());
	}

	public static PbOptional<TelteamsStackSbaRoute> fromString(PbOptional<String> s) {
		return Enums.fromString(s, TelteamsStackSbaRoute.values());
	}

}
