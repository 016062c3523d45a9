/*
 * Lists the probe modes, each pairing an external name string, which toString returns, with a
 * numeric id. Both fromString overloads hand every constant to PbIdEnums for lookup and return a
 * PbOptional.
 */
package de.galberex.xzwo.usrdb.probe;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum UsrdbProbeMode implements PbIdEnum {
	/**
	 * Ids run from 0 to 6 in declaration order, so each one equals its constant's ordinal.
	 */
	TEL_ADDRESS(//
			"USRDB_PROBE_MODE_TEL_ADDRESS", 0L), //
	WEBRTC_TEL_ADDRESS(//
			"USRDB_PROBE_MODE_WEBRTC_TEL_ADDRESS", 1L), //
	SIPAUTH_CREDENTIALS(//
			"USRDB_PROBE_MODE_SIPAUTH_CREDENTIALS", 2L), //
	WEBRTCAUTH_CREDENTIALS(//
			"USRDB_PROBE_MODE_WEBRTCAUTH_CREDENTIALS", 3L), //
	TELSIPREG(//
			"USRDB_PROBE_MODE_TELSIPREG", 4L), //
	ASSOCIATED_DEVICES(//
			"USRDB_PROBE_MODE_ASSOCIATED_DEVICES", 5L), //
	TELPOL(//
			"USRDB_PROBE_MODE_TELPOL", 6L);

	private final String name;
	private final long id;

	private UsrdbProbeMode(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<UsrdbProbeMode> fromString(String string) {
		return PbIdEnums.fromString(string, values());
	}

	public static PbOptional<UsrdbProbeMode> fromString(
			PbOptional<String> string) {
		return PbIdEnums.fromString(string, values());
	}
}
