/*
 * Closed set of three modes whose toString gives a prefixed constant text rather than the Java
 * constant name.
 */
package de.galberex.xzwo.telsip.map;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TelsipMapAddressElinSipgeoMode {
	DISABLED("TELSIP_MAP_ADDRESS_ELIN_SIPGEO_MODE_DISABLED"), DIAL_STRING(
			"TELSIP_MAP_ADDRESS_ELIN_SIPGEO_MODE_DIAL_STRING"), IRI("TELSIP_MAP_ADDRESS_ELIN_SIPGEO_MODE_IRI");

	private final String name;

	private TelsipMapAddressElinSipgeoMode(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Both lookups delegate to Enums.fromString over all constants and return a PbOptional rather
	 * than the constant itself.
	 */
	public static PbOptional<TelsipMapAddressElinSipgeoMode> fromString(final String value) {
		return Enums.fromString(value, TelsipMapAddressElinSipgeoMode.values());
	}

	public static PbOptional<TelsipMapAddressElinSipgeoMode> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, TelsipMapAddressElinSipgeoMode.values());
	}
}
