/*
 * Two-valued choice between USE_REFERENCE and CREATE_NEW; fromString matches each constant's
 * toString text when options are restored from a store.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum SipPhonesRegistrarSelection {
	
	USE_REFERENCE("USE_REFERENCE"),
	CREATE_NEW("CREATE_NEW"),
	;
	
	private final String name;
	
	private SipPhonesRegistrarSelection(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Case-insensitive match against each constant's toString, so use_reference gives
	 * USE_REFERENCE; unknown text gives empty instead of throwing.
	 */
	public static PbOptional<SipPhonesRegistrarSelection> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		for (SipPhonesRegistrarSelection enumValue : values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}
		return PbOptional.empty();
	}
	
	/**
	 * An absent value maps to empty, so a missing store key is treated the same as unknown text.
	 */
	public static PbOptional<SipPhonesRegistrarSelection> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return fromString(value.get());
		} else {
			return PbOptional.empty();
		}
	}
	
}
