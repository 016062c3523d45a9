/*
 * Three-valued setting, NONE and two BASED_ON_ options. Each constant carries a text name equal to
 * its constant name and a numeric id, and both fromString overloads pass all constants to
 * PbIdEnums.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipRegistrationAorUserInfoAutoAdjustment implements PbIdEnum {
	
	NONE("NONE", 0),
	BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME("BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME", 1),
	BASED_ON_DEUTSCHE_TELEKOM_NODE_BASIS_EXTENSION_RANGE_FIRST("BASED_ON_DEUTSCHE_TELEKOM_NODE_BASIS_EXTENSION_RANGE_FIRST", 2),
	;
	
	private final String name;
	
	/**
	 * Ids run 0, 1, 2 in declaration order, so each constant has a distinct id returned by id().
	 */
	private final long id;
	
	private SipRegistrationAorUserInfoAutoAdjustment(String name, long id) {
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
	
	public static PbOptional<SipRegistrationAorUserInfoAutoAdjustment> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<SipRegistrationAorUserInfoAutoAdjustment> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
}
