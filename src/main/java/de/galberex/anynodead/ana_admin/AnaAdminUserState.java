package de.galberex.anynodead.ana_admin;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * State flags of the system's admin user, as the admin daemon reports them in a flag set. Each
 * constant maps to one bit through PbIdEnumSets.id; bits must stay unique and fixed, since flag
 * sets are stored by these names and ids.
 */
public enum AnaAdminUserState implements PbIdEnum {
	ENABLED("ANA_ADMIN_USER_STATE_ENABLED", 0),
	NO_PASSWORD("ANA_ADMIN_USER_STATE_NO_PASSWORD", 1);

	private final String name;

	private final long id;

	private AnaAdminUserState(String name, int bit) {
		this.name = name;
		// The id comes from the bit index, so a new constant needs the next unused bit; reusing 0
		// or 1 would make two flags indistinguishable within one set.
		id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		// toString returns the stored name, which is what fromString matches on.
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	/**
	 * The string form is the full prefixed name, e.g. "ANA_ADMIN_USER_STATE_ENABLED", not the
	 * constant name; callers handle an empty result.
	 */
	public static PbOptional<AnaAdminUserState> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnaAdminUserState> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
