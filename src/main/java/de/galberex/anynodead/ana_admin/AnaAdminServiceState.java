/*
 * Two state flags for a service, started on bit 0 and enabled on bit 1. As in AnaAdminCapability,
 * toString gives the name, id() the value from PbIdEnumSets.id, and fromString resolves names
 * through PbIdEnums.
 */
package de.galberex.anynodead.ana_admin;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnaAdminServiceState implements PbIdEnum {
	STARTED("ANA_ADMIN_SERVICE_STATE_STARTED", 0), ENABLED("ANA_ADMIN_SERVICE_STATE_ENABLED", 1);

	private final String name;

	private final long id;

	/**
	 * The id is fixed here from bit when each constant is created.
	 */
	private AnaAdminServiceState(String name, int bit) {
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

	public static PbOptional<AnaAdminServiceState> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnaAdminServiceState> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
