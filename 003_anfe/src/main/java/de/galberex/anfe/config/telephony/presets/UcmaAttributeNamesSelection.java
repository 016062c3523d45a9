package de.galberex.anfe.config.telephony.presets;

import static de.galberex.base.Arguments.checkNotNull;

import de.galberex.base.Optional;

/**
 * The constant name doubles as the stored string, and that string is what Store values are matched
 * against.
 */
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
	 * Matching ignores case, so "ip_phone" yields IP_PHONE. Unknown text gives an empty result
	 * rather than an exception; null is rejected.
	 */
	public static Optional<UcmaAttributeNamesSelection> fromString(final String value) {
		checkNotNull(value, "value");

		for (final UcmaAttributeNamesSelection enumValue : UcmaAttributeNamesSelection.values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return Optional.of(enumValue);
			}
		}

		return Optional.empty();
	}

	/**
	 * An absent input gives an empty result, so a missing store key simply leaves the caller's
	 * default in place.
	 */
	public static Optional<UcmaAttributeNamesSelection> fromString(final Optional<String> value) {
		checkNotNull(value, "value");

		if (value.isPresent()) {
			return UcmaAttributeNamesSelection.fromString(value.get());
		} else {
			return Optional.empty();
		}
	}
}
