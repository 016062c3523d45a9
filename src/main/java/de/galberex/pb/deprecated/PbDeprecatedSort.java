/*
 * Lists kinds of items, each with a text name, returned by toString, and a numeric id, exposed
 * through PbIdEnum. fromString turns a string back into a constant through the shared PbIdEnums
 * parser over all constants. Ids are set explicitly rather than taken from declaration order, and
 * 11 is assigned to no constant.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;

public enum PbDeprecatedSort
	implements PbIdEnum {
	/** CS_STUB */
	STUB("CS_STUB", 0L),
	/** IN_STACK */
	NETWORK_CONTROLLER("IN_STACK", 1L),
	/** IN_TLS_STACK */
	NETWORK_SECURITY_PROFILE("IN_TLS_STACK", 2L),
	/** SIPST_STACK */
	SIP_TRANSPORT("SIPST_STACK", 3L),
	/** SIPUA_STACK */
	SIP_USER_AGENT("SIPUA_STACK", 4L),
	/** SIPUA_REGISTRATION */
	REGISTRATION("SIPUA_REGISTRATION", 5L),
	/** TELSIP_STACK */
	SIP_NODE("TELSIP_STACK", 6L),
	/** TELRT_STACK */
	ROUTING_DOMAIN("TELRT_STACK", 7L),
	/** TEL_STACK */
	NODE("TEL_STACK", 8L),
	/** SIPAUTH_STACK */
	AUTHENTICATION("SIPAUTH_STACK", 9L),
	/** MNS_STACK */
	MEDIA_NEGOTIATION("MNS_STACK", 10L),
	/** TRIO_FILE */
	TRACE_OBJECT("TRIO_FILE", 12L),
	/** IPC_SERVER */
	INTERPROCESS_COMMUNICATION_SERVER("IPC_SERVER", 13L),
	/** IN_MAP_STACK */
	NETWORK_MAPPING("IN_MAP_STACK", 14L),
	/** IN_MAP_STATIC_STACK */
	STATIC_NETWORK_MAPPING("IN_MAP_STATIC_STACK", 15L),
	/** TELDIR_STACK */
	DIRECTORY("TELDIR_STACK", 16L),
	/** TELDIR_STATIC_STACK */
	STATIC_DIRECTORY("TELDIR_STATIC_STACK", 17L),
	/** TELRT_FORWARD_DOMAIN */
	ROUTING_FORWARD_PROFILE("TELRT_FORWARD_DOMAIN", 18L),
	/** TEL_FORWARD_DOMAIN */
	TELEPHONY_FORWARD_PROFILE("TEL_FORWARD_DOMAIN", 19L),
	/** TELSIP_FORWARD_DOMAIN */
	SIP_TO_SIP_FORWARD_PROFILE("TELSIP_FORWARD_DOMAIN", 20L),
	/** TELMS_STACK */
	MEDIA_SOURCE_NODE("TELMS_STACK", 21L),
	/** MS_PROVIDER */
	MEDIA_SOURCE("MS_PROVIDER", 22L),
	/** MSTEL_PROVIDER */
	TELEPHONY_MEDIA_SOURCE("MSTEL_PROVIDER", 23L),
	/** MS_AUDIO_PROVIDER */
	AUDIO_MEDIA_SOURCE("MS_AUDIO_PROVIDER", 24L),
	/** SIPREG_SERVER */
	REGISTRAR("SIPREG_SERVER", 25L),
	/** IN_FILTER */
	NETWORK_PEER_WHITELIST("IN_FILTER", 26L),
	/** SIPLB_STACK */
	LOAD_BALANCER("SIPLB_STACK", 27L),
	/** CS_CONDITION */
	CONDITION("CS_CONDITION", 28L);

	/**
	 * Text form differing from the Java constant name: NETWORK_CONTROLLER.toString() gives
	 * "IN_STACK", while name() still gives "NETWORK_CONTROLLER".
	 */
	private final String name;
	/**
	 * Fixed per constant, so reordering constants keeps ids; from TRACE_OBJECT on it no longer
	 * equals the ordinal, e.g. TRACE_OBJECT has ordinal 11 but id 12.
	 */
	private final long id;

	private PbDeprecatedSort(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	/**
	 * Which text or id counts as a match is decided by PbIdEnums.parse, given every constant of
	 * this enum as candidates.
	 */
	public static PbDeprecatedSort fromString(final String value) {
		return PbIdEnums.parse(value, values());
	}

}
