/*
 * Names the three ways the UCMA attribute names can be chosen, each with the fixed string that is
 * stored and matched when the choice is parsed back.
 */
package de.galberex.anfe.config.telephony.presets;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;

public enum UcmaAttributeNamesSelection {

	MS_RTCSIP_LINE("MS_RTCSIP_LINE"),

	IP_PHONE("IP_PHONE"),

	OTHER("OTHER");

	private final String name;

	private UcmaAttributeNamesSelection(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Compares against each constant's name without regard to case, so "ip_phone" yields IP_PHONE.
	 * No match gives empty, and a null argument is rejected.
	 */
	public static PbOptional<UcmaAttributeNamesSelection> fromString(final String value) {
		checkNotNull(value, "value");

		for (final UcmaAttributeNamesSelection enumValue : UcmaAttributeNamesSelection.values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}

		return PbOptional.empty();
	}

	/**
	 * An absent input gives an empty result without searching; a present one is parsed as above.
	 */
	public static PbOptional<UcmaAttributeNamesSelection> fromString(final PbOptional<String> value) {
		checkNotNull(value, "value");

		if (value.isPresent()) {
			return UcmaAttributeNamesSelection.fromString(value.get());
		} else {
			return PbOptional.empty();
		}
	}
}
