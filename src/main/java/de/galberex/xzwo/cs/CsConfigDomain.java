/*
 * Defines the two configuration domains, SYSTEM and USER, each with a display name that toString
 * returns and a numeric id. The fromString overloads search all constants through PbIdEnums and
 * return the match as an optional.
 */
package de.galberex.xzwo.cs;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CsConfigDomain implements PbIdEnum {

	SYSTEM("CS_CONFIG_DOMAIN_SYSTEM", 0L),
	USER("CS_CONFIG_DOMAIN_USER", 1L);

	private final String name;
	private final long id;

	private CsConfigDomain(final String name, final long id) {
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

	public static PbOptional<CsConfigDomain> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, CsConfigDomain.values());
	}

	public static PbOptional<CsConfigDomain> fromString(final String value) {
		return PbIdEnums.fromString(value, CsConfigDomain.values());
	}

}
