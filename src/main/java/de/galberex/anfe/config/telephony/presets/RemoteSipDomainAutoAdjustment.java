/*
 * Enumerates four adjustment modes, each carrying a text name equal to its constant name and a
 * numeric id from 0 to 3. toString returns that name, and both fromString overloads look up a
 * constant through PbIdEnums over all values.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RemoteSipDomainAutoAdjustment implements PbIdEnum {
	NONE("NONE", 0L),
	BASED_ON_SBC_FQDN("BASED_ON_SBC_FQDN", 1L),
	BASED_ON_REGION("BASED_ON_REGION", 2L),
	BASED_ON_SIPLB_TARGET("BASED_ON_SIPLB_TARGET", 3L),
	;

	private final String name;
	private final long id;

	private RemoteSipDomainAutoAdjustment(final String name, final long id) {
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

	public static PbOptional<RemoteSipDomainAutoAdjustment> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<RemoteSipDomainAutoAdjustment> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
