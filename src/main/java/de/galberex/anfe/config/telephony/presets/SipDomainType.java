/*
 * Names the two forms a SIP domain can take, a whole IRI or separate host, port and transport,
 * each with a string name and numeric id, and parses a stored name back to a constant.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipDomainType implements PbIdEnum {
	IRI("IRI", 0L),
	HOST_PORT_TRANSPORT("HOST_PORT_TRANSPORT", 1L),
	;
	@Override
	public String toString() {
		return name;
	}
	@Override
	public long id() {
		return id;
	}
	public static PbOptional<SipDomainType> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	public static PbOptional<SipDomainType> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	private SipDomainType(String name, long id) {
		this.name = name;
		this.id = id;
	}
	private final String name;
	private final long id;
}
