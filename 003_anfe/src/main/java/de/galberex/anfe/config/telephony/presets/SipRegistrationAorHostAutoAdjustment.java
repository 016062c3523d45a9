package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

/**
 * The ids and names are persistence identifiers, so reordering constants is harmless but changing
 * either value is not.
 */
public enum SipRegistrationAorHostAutoAdjustment implements IdEnum {
	
	NONE("NONE", 0),
	BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI("BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI", 1),
	;
	
	private final String name;
	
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
	
	/**
	 * Lookup is delegated to IdEnums over values(), so its matching and empty-result rules apply
	 * here too.
	 */
	public static Optional<SipRegistrationAorHostAutoAdjustment> fromString(String value) {
		return IdEnums.fromString(value, values());
	}
	
	public static Optional<SipRegistrationAorHostAutoAdjustment> fromString(Optional<String> value) {
		return IdEnums.fromString(value, values());
	}
	
}
