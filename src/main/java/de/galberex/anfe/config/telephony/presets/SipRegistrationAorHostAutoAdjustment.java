/*
 * Two-valued setting, NONE or BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI. Each constant carries a
 * text name equal to its constant name and a numeric id, and both fromString overloads pass all
 * constants to the shared PbIdEnums helper.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipRegistrationAorHostAutoAdjustment implements PbIdEnum {
	
	NONE("NONE", 0),
	BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI("BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI", 1),
	;
	
	private final String name;
	
	/**
	 * Numeric id, 0 for NONE and 1 for the other constant; the ids are distinct and exposed
	 * through id().
	 */
	private final long id;
	
	private SipRegistrationAorHostAutoAdjustment(String name, long id) {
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
	
	public static PbOptional<SipRegistrationAorHostAutoAdjustment> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<SipRegistrationAorHostAutoAdjustment> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
}
