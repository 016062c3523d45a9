/*
 * Two-valued setting, NONE or BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE, turned to and from text
 * through toString and a case-insensitive fromString.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum SipPhonesRegistrarSelectionAutoAdjustment {
	
	NONE("NONE"),
	/**
	 * The text given to the constructor differs from the constant name, and toString and
	 * fromString use only that text, so parsing BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE yields
	 * empty.
	 */
	BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE("BASED_ON_USER_AAA_DIRECTORY_EXISTENCE"),
	;
	
	private final String name;
	
	private SipPhonesRegistrarSelectionAutoAdjustment(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public static PbOptional<SipPhonesRegistrarSelectionAutoAdjustment> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		for (SipPhonesRegistrarSelectionAutoAdjustment enumValue : values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}
		return PbOptional.empty();
	}
	
	/**
	 * Absent input yields empty without any lookup.
	 */
	public static PbOptional<SipPhonesRegistrarSelectionAutoAdjustment> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return fromString(value.get());
		} else {
			return PbOptional.empty();
		}
	}
	
}
