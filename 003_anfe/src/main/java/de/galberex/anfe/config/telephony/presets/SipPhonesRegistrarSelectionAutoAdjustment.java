package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * The persisted name of BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE differs from the constant, so
 * only that string parses, not the constant name.
 */
public enum SipPhonesRegistrarSelectionAutoAdjustment {
	
	NONE("NONE"),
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
	
	/**
	 * Matches against the persisted name, ignoring case; an unknown value gives empty.
	 */
	public static Optional<SipPhonesRegistrarSelectionAutoAdjustment> fromString(String value) {
		Arguments.checkNotNull(value, "value");
		for (SipPhonesRegistrarSelectionAutoAdjustment enumValue : values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return Optional.of(enumValue);
			}
		}
		return Optional.empty();
	}
	
	public static Optional<SipPhonesRegistrarSelectionAutoAdjustment> fromString(Optional<String> value) {
		Arguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return fromString(value.get());
		} else {
			return Optional.empty();
		}
	}
	
}
