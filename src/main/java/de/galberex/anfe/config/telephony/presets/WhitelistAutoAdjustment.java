/*
 * Lists the ways a whitelist may be adjusted automatically, each constant carrying a name returned
 * by toString and a numeric id, with lookup from strings handed to PbIdEnums.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum WhitelistAutoAdjustment implements PbIdEnum {
	NONE("NONE", 0), 
	BASED_ON_REMOTE_SIP_DOMAIN("BASED_ON_REMOTE_SIP_DOMAIN", 1);
	
	private final String name;
	private final long id;
	
	private WhitelistAutoAdjustment(String name, long id) {
		this.name = name;
		this.id = id;
	}
	
	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public long id() {
		return this.id;
	}
	
	/**
	 * Both overloads search every constant via values(); the second accepts an input that may be
	 * absent.
	 */
	public static PbOptional<WhitelistAutoAdjustment> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<WhitelistAutoAdjustment> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
