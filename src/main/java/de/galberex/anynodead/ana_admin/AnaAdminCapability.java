/*
 * Lists the capability flags carried in AnaAdminCapabilitiesResponseData. Each constant holds a
 * name, which toString returns, and an id that PbIdEnumSets.id derives from its bit position.
 * fromString resolves names against values(), and the response data parses its flag set from
 * values() and this class, so both the name strings and the bit numbers form the stored format.
 */
package de.galberex.anynodead.ana_admin;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnaAdminCapability implements PbIdEnum {
	REBOOT("ANA_ADMIN_CAPABILITY_REBOOT", 0),
	SHUTDOWN("ANA_ADMIN_CAPABILITY_SHUTDOWN", 1),
	SYSTEM_UPDATE("ANA_ADMIN_CAPABILITY_SYSTEM_UPDATE", 2),
	ANYNODE_UPDATE("ANA_ADMIN_CAPABILITY_ANYNODE_UPDATE", 3),
	REPO_CONFIGURED("ANA_ADMIN_CAPABILITY_REPO_CONFIGURED", 4),
	VERSION_RETRIEVAL("ANA_ADMIN_CAPABILITY_VERSION_RETRIEVAL", 5),
	SET_TIMEZONE("ANA_ADMIN_CAPABILITY_SET_TIMEZONE", 6),
	SET_HOSTNAME("ANA_ADMIN_CAPABILITY_SET_HOSTNAME", 7),
	SET_DOMAIN("ANA_ADMIN_CAPABILITY_SET_DOMAIN", 8),
	CONFIGURE_ADMIN_USER("ANA_ADMIN_CAPABILITY_CONFIGURE_ADMIN_USER", 9),
	CONFIGURE_SSHD("ANA_ADMIN_CAPABILITY_CONFIGURE_SSHD", 10),
	CONFIGURE_NETWORK("ANA_ADMIN_CAPABILITY_CONFIGURE_NETWORK", 11),
	RESTART_SERVICES("ANA_ADMIN_CAPABILITY_RESTART_SERVICES", 12),
	PACKAGE_INSTALL("ANA_ADMIN_CAPABILITY_PACKAGE_INSTALL", 13),
	REPOSITORY_INSTALL("ANA_ADMIN_CAPABILITY_REPOSITORY_INSTALL", 14),
	/**
	 * Bits run from 0 to 15 with no repeats; changing a name or a bit changes what is written and
	 * what parses back.
	 */
	CONFIGURE_PROXY("ANA_ADMIN_CAPABILITY_REPOSITORY_CONFIGURE_PROXY", 15);

	private final String name;

	private final long id;

	/**
	 * The id is computed once here from bit and then returned by id() without recomputing.
	 */
	private AnaAdminCapability(String name, int bit) {
		this.name = name;
		id = PbIdEnumSets.id(bit);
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
	 * Searches every constant through PbIdEnums and returns a PbOptional.
	 */
	public static PbOptional<AnaAdminCapability> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Same lookup for an input that may itself be absent.
	 */
	public static PbOptional<AnaAdminCapability> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
