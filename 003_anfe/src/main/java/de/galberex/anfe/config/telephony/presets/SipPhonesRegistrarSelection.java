package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * Registrar choice for SIP phones; the string name is what gets persisted.
 */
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
	 * Case-insensitive match on the persisted name, so "create_new" parses too; no match gives
	 * empty rather than an exception.
	 */
	public static Optional<SipPhonesRegistrarSelection> fromString(String value) {
		Arguments.checkNotNull(value, "value");
		for (SipPhonesRegistrarSelection enumValue : values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return Optional.of(enumValue);
			}
		}
		return Optional.empty();
	}
	
	public static Optional<SipPhonesRegistrarSelection> fromString(Optional<String> value) {
		Arguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return fromString(value.get());
		} else {
			return Optional.empty();
		}
	}
	
}
