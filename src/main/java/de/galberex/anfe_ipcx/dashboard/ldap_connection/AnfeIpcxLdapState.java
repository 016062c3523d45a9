/*
 * Defines a fixed set of states, each paired with its own string form that both toString and
 * getName return, and looks up a constant for a string, or an optional string, through the shared
 * Enums helper over all values().
 */
package de.galberex.anfe_ipcx.dashboard.ldap_connection;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxLdapState {

	/**
	 * The strings in parentheses, not the constant names, are what toString and getName return, so
	 * renaming one changes the text other code sees.
	 */
	IDLE("idle"), CONNECTING("connecting"), CONNECTED("connected"), ERROR_CONFIGURATION("errorConfiguration"), ERROR_AUTHENTICATION(
			"errorAuthentication"), ERROR_SERVER_DOWN("errorServerDown"), ERROR("error");

	private final String name;

	private AnfeIpcxLdapState(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public String getName() {
		return this.name;
	}

	public static PbOptional<AnfeIpcxLdapState> fromString(final String value) {
		return Enums.fromString(value, AnfeIpcxLdapState.values());
	}

	public static PbOptional<AnfeIpcxLdapState> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, AnfeIpcxLdapState.values());
	}

}
