package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

/**
 * The names and ids act as stable identifiers through IdEnum, so existing constants must keep
 * both; new ones need a case in the switches of SipDomainOptions.
 */
public enum SipDomainType implements IdEnum {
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
	public static Optional<SipDomainType> fromString(String value) {
		return IdEnums.fromString(value, values());
	}
	public static Optional<SipDomainType> fromString(Optional<String> value) {
		return IdEnums.fromString(value, values());
	}
	private SipDomainType(String name, long id) {
		this.name = name;
		this.id = id;
	}
	private final String name;
	private final long id;
}
